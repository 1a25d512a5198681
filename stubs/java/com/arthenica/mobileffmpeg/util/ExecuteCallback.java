// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.util.ExecuteCallback.
package com.arthenica.mobileffmpeg.util;

public interface ExecuteCallback {
    void apply(int returnCode, String commandOutput);
}

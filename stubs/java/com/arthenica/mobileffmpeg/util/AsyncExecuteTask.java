// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.util.AsyncExecuteTask: runs the FFmpeg
// stand-in in the background and hands its return code and output to the callback on the main thread.
package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

public class AsyncExecuteTask extends AsyncTask<String, Integer, Integer> {

    private final ExecuteCallback executeCallback;
    private String commandOutput;

    public AsyncExecuteTask(ExecuteCallback executeCallback) {
        this.executeCallback = executeCallback;
    }

    @Override
    protected Integer doInBackground(String... arguments) {
        int rc = FFmpeg.execute(arguments);
        commandOutput = Config.getLastCommandOutput();
        return rc;
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (executeCallback != null) {
            executeCallback.apply(returnCode, commandOutput);
        }
    }
}

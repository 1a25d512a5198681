// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config: return codes, the statistics
// callback fed by the FFmpeg stand-in, and the last command's output.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile StatisticsCallback statisticsCallback;
    private static final ThreadLocal<String> LAST_OUTPUT = new ThreadLocal<>();

    /** The callback receives progress while a command runs, on the thread that runs it. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Output (stdout and stderr) of the last command run on the calling thread. */
    public static String getLastCommandOutput() {
        return LAST_OUTPUT.get();
    }

    static void setLastCommandOutput(String output) {
        LAST_OUTPUT.set(output);
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}

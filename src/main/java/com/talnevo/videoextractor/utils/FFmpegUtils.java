package com.talnevo.videoextractor.utils;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.util.AsyncExecuteTask;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

public class FFmpegUtils {
    /**
     * Runs FFmpeg with given arguments and executes callback
     * when the execution completes.
     */
    public static void executeAsync(ExecuteCallback executeCallback, String[] arguments) {
        // This runs on the shared thread pool instead of AsyncTask's serial executor, so several
        // FFmpeg runs can overlap.
        new AsyncExecuteTask(executeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arguments);
    }
}

// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Statistics: the progress ffmpeg reports.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final long time;

    public Statistics(long time) {
        this.time = time;
    }

    /** Processed output time in milliseconds (ffmpeg's "time=" progress). */
    public long getTime() {
        return time;
    }
}

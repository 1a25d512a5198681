/*
 * Reads media durations and formats millisecond times and the current clock time as strings.
 * getDurationFile turns an exception while reading, and any negative duration, into 0. formatTime
 * and formatTimeFull split milliseconds into hours, minutes and seconds; only formatTime drops the
 * hour field under one hour.
 */
package com.talnevo.videoextractor.utils;

import android.media.MediaMetadataRetriever;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    /**
     * @param inputPath: Audio or video path, Uri valid
     * @return Length of file in milliseconds, or 0
     */
    public static long getDurationFile(String inputPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(inputPath);
            // A null duration from extractMetadata makes parseLong throw, which the catch turns
            // into 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // unreadable file or missing duration: report 0
            duration = 0;
        } finally {
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return duration > 0 ? duration : 0;
    }

    /**Format time as mm:ss, or hh:mm:ss when it reaches an hour
     * @param millis: milli second
     * @return : Time
     * */
    public static String formatTime(long millis) {
        long hours, minutes, seconds;
        hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Modulo keeps minutes and seconds in 0-59 while hours are uncapped; 3,725,000 ms gives 1,
        // 2, 5 and "01:02:05", and 125,000 ms gives "02:05".
        minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        if (hours == 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    /**
     * Always includes hours, so 125,000 ms gives "00:02:05".
     */
    public static String formatTimeFull(long millis) {
        long hours, minutes, seconds;
        hours = TimeUnit.MILLISECONDS.toHours(millis);
        minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String getCurentTimeCompress() {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Colons are stripped, so 14:03:09 becomes "140309", six digits with no separators.
        return sdf.format(currentTime).replaceAll(":", "");
    }


}

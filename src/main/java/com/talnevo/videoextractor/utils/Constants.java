/*
 * Holds string constants: public shared-preference names and a key, plus package-private pieces
 * that are joined into storage folder paths.
 */
package com.talnevo.videoextractor.utils;

public class Constants {
    public static final String NAME_SHARED_PREFERENCES = "PERMISSION";
    public static final String SORT_SHARED_PREFERENCES = "SORT";
    public static final String KEY_VIDEO = "Video";

    /**
     * Ends with a slash while the folder suffixes begin with one, so PATH_STORAGE + APP_FOLDER +
     * VIDEO_FOLDER gives /storage/emulated/0/VideoCompress/VideoCompressed.
     */
    static final String PATH_STORAGE = "/storage/emulated/0/";
    static final String APP_FOLDER = "VideoCompress";
    static final String VIDEO_FOLDER = "/VideoCompressed";
    static final String AUDIO_FOLDER = "/AudioCompressed";
    static final String TEMP_FOLDER = "/Temp";
}

package com.talnevo.videoextractor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Support for file path and path construction
 * */
public class PathUtils {

    /** Get the path to the folder where the video file was generated
     * @return path
     * */
    public static String getPathVideo() {
        // mkdirs creates APP_FOLDER and the subfolder in one call. Its result is not checked, so
        // the same path string comes back whether or not the folder now exists.
        File f = new File(Constants.PATH_STORAGE + Constants.APP_FOLDER + Constants.VIDEO_FOLDER);
        if (!f.exists()) {
            f.mkdirs();
        }
        return Constants.PATH_STORAGE + Constants.APP_FOLDER + Constants.VIDEO_FOLDER;
    }

    /** Get the path to the folder where the audio file was generated
     * @return path
     * */
    public static String getPathAudio() {
        File f = new File(Constants.PATH_STORAGE + Constants.APP_FOLDER + Constants.AUDIO_FOLDER);
        if (!f.exists()) {
            f.mkdirs();
        }
        return Constants.PATH_STORAGE + Constants.APP_FOLDER + Constants.AUDIO_FOLDER;
    }

    /** Get the path to the folder where the temporary file is created
     * @return path
     * */
    public static String getPathTemp() {
        File f = new File(Constants.PATH_STORAGE + Constants.APP_FOLDER + Constants.TEMP_FOLDER);
        if (!f.exists()) {
            f.mkdirs();
        }
        return Constants.PATH_STORAGE + Constants.APP_FOLDER + Constants.TEMP_FOLDER;
    }

    /** Convert '.content' address to direct address
     * example: "content://media/external/video/media/3245;
     * to "/storage/emulated/0/video/1562353674350.mp4"; */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            // The query asks only for the DATA column, which holds a file path for media store
            // rows.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // A null or empty cursor gives null, and so does a NullPointerException. Other
            // exceptions propagate. The cursor is closed on every path.
            // Only the first row is read.
            if(cursor != null && cursor.moveToFirst()){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                return cursor.getString(column_index);
            } else {
                return null;
            }
        } catch (NullPointerException ignored) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

package com.talnevo.videoextractor.io;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.talnevo.videoextractor.utils.MediaUtils;

import java.io.File;

/**
 * Delete helpers for output files and folders.
 */
public class DeleteItem {

    /**
     * Deletes the file, then its row in the media store so galleries stop listing it. The table is
     * picked from the file's type: video, audio, or the generic files table for anything else.
     */
    public static void deleteItems(Context context, File file) {
        String path = file.getAbsolutePath();
        if (file.exists()) {
            file.delete();
        }
        if (context == null) return;
        String type = MediaUtils.getTypeFromFile(path);
        Uri uri;
        if (type != null && type.startsWith("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type != null && type.startsWith("audio")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }
        try {
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException | IllegalArgumentException e) {
            // The file itself is already gone; a store that refuses the row is left as it is.
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDirectory.delete();
    }
}

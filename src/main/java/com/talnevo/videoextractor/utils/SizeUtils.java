package com.talnevo.videoextractor.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class SizeUtils {
    /**
     * Convert from byte to some quantity
     * @param size: Size in bytes
     * @return Converted Size
     */
    public static String formatSize(long size) {
        // Units are binary. For example, 1,572,864 bytes gives "1.5 MB", since "#.##" drops
        // trailing zeros.
        float sizeMb = size / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("#.##");
        // GB is used only above 1000 MB, so 1010 MB shows as "0.99 GB".
        if (sizeMb > 1000) {
            float sizeGb = sizeMb / 1024f;
            return df.format(sizeGb) + " GB";
        } else {
            return df.format(sizeMb) + " MB";
        }
    }

    /**
     * Get file size in folder or folder directly
     * @param f : File object has ben Folder
     * @return size. Format (bytes)
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f!=null&&f.exists()){
            // For a directory, only video files directly inside it are counted. Nothing is ever
            // added to dirs, so subfolders are not searched. A non-video file has no children and
            // returns 0.
            if(f.isDirectory()||!MediaUtils.isVideoFile(f.getAbsolutePath())){
                List<File> dirs = new LinkedList<File>();
                dirs.add(f);
                while (!dirs.isEmpty()) {
                    File dir = dirs.remove(0);
                    if (!dir.exists()){
                        continue;
                    }
                    File[] listFiles = dir.listFiles();
                    if ((listFiles == null) || (listFiles.length == 0)){
                        continue;
                    }
                    for (File child : listFiles) {
                        if(MediaUtils.isVideoFile(child.getAbsolutePath())){
                            size += child.length();
                        }
                    }
                }
            }
            else{
                // A single video file returns its own length in bytes.
                size = f.length();
            }
            return size;
        }
        return size;
    }


}

package com.talnevo.videoextractor.utils;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;

import java.net.URLConnection;

/**
 * Support for kiểm tra video audio
 * */
public class MediaUtils {
    public MediaUtils() {

    }

    /**Chọn audio hay video
     * */
    public static String getTypeFromFile(String fileLocation) {
        try {
            try {
                // The extension keeps its dot, e.g. ".mp4". A name with no dot gives lastIndexOf
                // -1, substring throws, and the method returns null. A null path also ends in
                // null.
                String extension = fileLocation.substring(fileLocation.lastIndexOf("."));
                // guessContentTypeFromName returns null for an extension it doesn't know.
                return URLConnection.guessContentTypeFromName(extension);
            } catch (Exception e) {
                return null;
            }

        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**Check is audio or not
     * @param fileLocation: audio file directory
     * @return true or false
     * */
    @SuppressLint("DefaultLocale")
    private static boolean isAudioFile(String fileLocation) {
        try {
            String extension = fileLocation.substring(fileLocation.lastIndexOf("."));
            String mimeType = URLConnection.guessContentTypeFromName(extension);
            // Only the name is checked, never the file content. An unknown extension counts as not
            // audio.
            if (mimeType != null) {
                return mimeType.startsWith("audio");
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**Check is video or not
     * @param fileLocation: Video file directory.
     * @return true or false
     * */
    @SuppressLint("DefaultLocale")
    static boolean isVideoFile(String fileLocation) {
        try {
            String extension = fileLocation.substring(fileLocation.lastIndexOf("."));
            String mimeType = URLConnection.guessContentTypeFromName(extension);
            if (mimeType != null) {
                return mimeType.startsWith("video");
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Check video file has audio track
     * directory.
     * @return true or false
     */
    @SuppressLint("InlinedApi")
    public static boolean isVideoHaveAudioTrack(String videoFile) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            // An unreadable source makes setDataSource throw a RuntimeException, and the method
            // then reports false.
            m.setDataSource(videoFile);
            String hasAudio = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (hasAudio!=null) {
                // Only the exact value "yes" means there is an audio track. A missing key or any
                // other value gives false.
                return hasAudio.equals("yes") ? true : false;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try { m.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /** To see if the audio file strictly has audio
     * @param audioFile Audio file directory
     * @return true or false
     */
    @SuppressLint("InlinedApi")
    public static boolean isAudioNotCorrupt(String audioFile) {
        try {
            // The name is checked first, so a file without an audio extension is rejected without
            // being opened.
            if(isAudioFile(audioFile)){
                MediaMetadataRetriever m = new MediaMetadataRetriever();
                try {
                    m.setDataSource(audioFile);
                    String hasAudio = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (hasAudio!=null) {
                        return hasAudio.equals("yes") ? true : false;
                    }
                    return false;
                } finally {
                    try { m.release(); } catch (java.io.IOException ignored) { }
                }
            }
            else{
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Kiểm tra video có hợp lệ không, nó có thể bị lỗi hay không
     * @param videoFile: Video file directory
     * @return true or false
     */
    @SuppressLint("InlinedApi")
    public static boolean isVideoNotCorrupt(String videoFile) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(videoFile);
            String hasVideo = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo!=null) {
                // Only "yes" means there is a video track. A missing key or an unreadable file
                // gives false.
                return hasVideo.equals("yes") ? true : false;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try { m.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /** Check if the video is rotated sideways
     * @param path video directory
     * @return true if rotated by 90 or 270 degrees, false if otherwise
     */
    static boolean isVideoRotated(String path){
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(path);
            String rotate = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if(rotate!=null){
                // Only exactly 90 or 270 counts. 0, 180, a missing key or a non-numeric value all
                // give false.
                if(Integer.parseInt(rotate)==90 || Integer.parseInt(rotate)==270){
                    return true;
                }
                return false;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try { m.release(); } catch (java.io.IOException ignored) { }
        }
    }


}

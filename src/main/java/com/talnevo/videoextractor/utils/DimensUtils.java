/*
 * Measures sizes in pixels: the display, a dp value converted to pixels, and a video's width and
 * height as shown, read from its metadata. When the video is rotated 90 or 270 degrees, the two
 * axes are swapped.
 */
package com.talnevo.videoextractor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.Display;

public class DimensUtils {
    /**
     * Get screen dimensions
     * @param mActivity
     * @return () : [{width},{height}]
     */
    public static int[] getSizeDevice(Activity mActivity) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return new int[]{width, height};
    }

    /** converting from dp unit to pixel unit to change the size and size of the object
     * @param dp: amount of dp
     * @return pixel amount
     */
    public static int convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160f is the scale against a 160 dpi baseline; 10 dp on a 480 dpi screen
        // gives 10 * 3 = 30 px, and the int cast truncates, so 10.7 becomes 10.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Opens the file twice, here and again inside isVideoRotated with its own retriever. Missing
     * or non-numeric width metadata makes Integer.valueOf throw NumberFormatException.
     */
    public static int getWidthVideo(String path) throws NumberFormatException {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(path);
            int width;
            // For a sideways video the stored height is the shown width, e.g. a 1920x1080 clip
            // with rotation 90 reports width 1080.
            if (MediaUtils.isVideoRotated(path))
                 width = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            else  width = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            return width;
        } finally {
            // Release sits in finally so the retriever is freed even when parsing throws; its
            // IOException is ignored.
            try { m.release(); } catch (java.io.IOException ignored) { }
        }
    }

    /**
     * Mirror of getWidthVideo with the axes exchanged; it throws the same way on missing metadata.
     */
    public static int getHeightVideo(String path){
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(path);
            int height;
            if (MediaUtils.isVideoRotated(path))
                 height = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            else  height = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return height;
        } finally {
            try { m.release(); } catch (java.io.IOException ignored) { }
        }
    }
}

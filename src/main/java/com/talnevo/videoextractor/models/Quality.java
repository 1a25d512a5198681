/*
 * Holds one candidate output size for a video: width, height and the percent of the source it
 * stands for, plus text forms for display. The constructor is package-private, so only code in
 * this package creates instances.
 */
package com.talnevo.videoextractor.models;

public class Quality {

    private int width;
    private int height;
    private int percent;

    Quality(int width, int height, int percent) {
        this.width = width;
        this.height = height;
        this.percent = percent;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * True only for the heights 2160, 1440, 1080, 720, 480, 360 and 240; any other height, such as
     * a scaled 972, gives false.
     */
    public boolean showIcon() {
        if (height == 2160) return true;
        else if (height == 1440) return true;
        else if (height == 1080) return true;
        else if (height == 720) return true;
        else if (height == 480) return true;
        else if (height == 360) return true;
        else if (height == 240) return true;
        return false;
    }

    /**
     * A percent of 50 gives "50%".
     */
    public String getFormatPercent() {
        return percent + "%";
    }

    public String getFormatResolution() {
        return width + "x" + height;
    }
}

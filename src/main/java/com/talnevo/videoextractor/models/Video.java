/*
 * Represents a video file by its path and a selection flag. Width, height, duration, size and
 * bitrate are not stored; each getter reads them again through DimensUtils, TimeUtils, SizeUtils
 * or MediaMetadataRetriever, so repeated calls go back to the file. getListPercentResolution turns
 * the width and height into Quality choices: fixed percent steps plus percents that land on
 * standard heights. It then removes duplicate percents and sorts the list from largest to
 * smallest.
 */
package com.talnevo.videoextractor.models;

import android.media.MediaMetadataRetriever;

import com.talnevo.videoextractor.utils.DimensUtils;
import com.talnevo.videoextractor.utils.SizeUtils;
import com.talnevo.videoextractor.utils.TimeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Video implements Serializable {
    /**
     * Every metadata getter reads from the file at this path.
     */
    private String path;
    private boolean isSelected;

    public Video() {
    }

    public Video(String path) {
        this.path = path;
    }

    public Video(String path, boolean isSelected) {
        this.path = path;
        this.isSelected = isSelected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidthVideo() throws NumberFormatException {
        return DimensUtils.getWidthVideo(path);
    }

    public int getHeightVideo() {
        return DimensUtils.getHeightVideo(path);
    }

    public long getDurationVideo() {
        return TimeUtils.getDurationFile(path);
    }

    /**
     * Calls DimensUtils once for each dimension, so 1920 and 1080 give "1920x1080".
     */
    public String getFormatResolution() {
        return DimensUtils.getWidthVideo(path) + "x" + DimensUtils.getHeightVideo(path);
    }

    public long getSizeVideo() {
        return SizeUtils.getFileSize(new File(path));
    }

    public String getFormatSize() {
        return SizeUtils.formatSize(getSizeVideo());
    }

    public String getFormatDurationVideo() {
        return TimeUtils.formatTime(getDurationVideo());
    }


    /**
     * Reads the bitrate tag from the file's metadata. If the data source cannot be set,
     * IllegalArgumentException is mapped to 0.
     */
    public int getBitrate() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } catch (IllegalArgumentException e) {
            return 0;
        } finally {
            // Runs on every path out of the method, freeing the retriever; an IOException from
            // release is ignored so the return value stands.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
    }

    public ArrayList<Quality> getListPercentResolution() {

        int width = getWidthVideo();
        int height = getHeightVideo();

        ArrayList<Quality> arrQuality = new ArrayList<>();
        // Base list: 100%, then 90 down to 10 in steps of 10, then 5%. Both sides are scaled with
        // integer division, so 1920x1080 at 30% gives 576x324.
        arrQuality.add(new Quality(width, height, 100));
        for (int i = 90; i >= 10; i -= 10) {
            arrQuality.add(new Quality(width * i / 100, height * i / 100, i));
        }
        arrQuality.add(new Quality(width * 5 / 100, height * 5 / 100, 5));

        // Percent that would bring the height to 2160, truncated: a height of 4320 gives 50. This
        // tier takes only values strictly between 5 and 100; the tiers below also accept 5.
        int percent2160 = 216000 / height;
        if (percent2160 < 100 && percent2160 > 5) {
            // Rounds the percent up to the next multiple of ten, so 43 becomes 50 and 40 stays 40.
            // Because it is never below the percent, the comparison below holds for any
            // non-negative width.
            int pBigPercent2160 = (percent2160 % 10 == 0 ? percent2160 : (10 - percent2160 % 10 + percent2160));
            int fakeWidth2160 = width * percent2160 / 100;
            int fakeBigWidth2160 = width * pBigPercent2160 / 100;
            boolean isOk = fakeWidth2160 <= fakeBigWidth2160;
            // The height is set to 2160 itself rather than scaled, while the width is scaled with
            // the truncated percent.
            if (isOk) arrQuality.add(new Quality(fakeWidth2160, 2160, percent2160));
        }

        // Same pattern as the 2160 tier, aimed at a height of 1440.
        int percent1440 = 144000 / height;
        if (percent1440 < 100 && percent1440 >= 5) {
            int pBigPercent1440 = (percent1440 % 10 == 0 ? percent1440 : (10 - percent1440 % 10 + percent1440));
            int fakeWidth1440 = width * percent1440 / 100;
            int fakeBigWidth1440 = width * pBigPercent1440 / 100;
            boolean isOk = fakeWidth1440 <= fakeBigWidth1440;
            if (isOk) arrQuality.add(new Quality(fakeWidth1440, 1440, percent1440));
        }

        // For a 1920x1440 source, 108000/1440 = 75, so the entry is 1440x1080 at 75%.
        int percent1080 = 108000 / height;
        if (percent1080 < 100 && percent1080 >= 5) {
            int pBigPercent1080 = (percent1080 % 10 == 0 ? percent1080 : (10 - percent1080 % 10 + percent1080));
            int fakeWidth1080 = width * percent1080 / 100;
            int fakeBigWidth1080 = width * pBigPercent1080 / 100;
            boolean isOk = fakeWidth1080 <= fakeBigWidth1080;
            if (isOk) arrQuality.add(new Quality(fakeWidth1080, 1080, percent1080));
        }

        // For a 1920x1080 source, 72000/1080 truncates to 66, so the entry is 1267x720 at 66%. The
        // width is rounded down twice, once in the percent and once in the division.
        int percent720 = 72000 / height;
        if (percent720 < 100 && percent720 >= 5) {
            int pBigPercent720 = (percent720 % 10 == 0 ? percent720 : 10 - percent720 % 10 + percent720);
            int fakeWidth720 = width * percent720 / 100;
            int fakeBigWidth720 = width * pBigPercent720 / 100;
            boolean isOk = fakeWidth720 <= fakeBigWidth720;
            if (isOk) arrQuality.add(new Quality(fakeWidth720, 720, percent720));
        }

        // Same pattern, aimed at a height of 480; a 1080 source gives 44% and 844x480 for a 1920
        // width.
        int percent480 = 48000 / height;
        if (percent480 < 100 && percent480 >= 5) {
            int pBigPercent480 = (percent480 % 10 == 0 ? percent480 : (10 - percent480 % 10 + percent480));
            int fakeWidth480 = width * percent480 / 100;
            int fakeBigWidth480 = width * pBigPercent480 / 100;
            boolean isOk = fakeWidth480 <= fakeBigWidth480;
            if (isOk) arrQuality.add(new Quality(fakeWidth480, 480, percent480));
        }

        // Same pattern, aimed at a height of 360.
        int percent360 = 36000 / height;
        if (percent360 < 100 && percent360 >= 5) {
            int pBigPercent360 = (percent360 % 10 == 0 ? percent360 : (10 - percent360 % 10 + percent360));
            int fakeWidth360 = width * percent360 / 100;
            int fakeBigWidth360 = width * pBigPercent360 / 100;
            boolean isOk = fakeWidth360 <= fakeBigWidth360;
            if (isOk) arrQuality.add(new Quality(fakeWidth360, 360, percent360));
        }

        // Same pattern, aimed at a height of 240. The round-up is written in a different order but
        // gives the same value.
        int percent240 = 24000 / height;
        if (percent240 < 100 && percent240 >= 5) {
            int pBigPercent240 = percent240 % 10 == 0 ? percent240 : (percent240 + (10 - percent240 % 10));
            int fakeWidth240 = width * percent240 / 100;
            int fakeBigWidth240 = width * pBigPercent240 / 100;
            boolean isOk = fakeWidth240 <= fakeBigWidth240;
            if (isOk) arrQuality.add(new Quality(fakeWidth240, 240, percent240));
        }

        ArrayList<Quality> arrQualityCopy = new ArrayList<>();

        // Keeps only the first Quality for each percent. Base entries come before tier entries, so
        // they win ties: for 3840x2160 the 1080 tier's 50% is dropped in favour of the base
        // 1920x1080 at 50%, while the 720 tier's 33% is kept.
        for (Quality quality : arrQuality) {
            boolean isOk = true;

            for (Quality qualityCopy : arrQualityCopy) {
                if (qualityCopy.getPercent() == quality.getPercent()) {
                    isOk = false;
                    break;
                }
            }

            if (isOk) {
                arrQualityCopy.add(quality);
            }

        }

        // Sorts by percent, largest first, so 100% leads. Equal percents cannot remain after the
        // loop above, so the 0 branch is never reached.
        Collections.sort(arrQualityCopy, (o1, o2) -> {
            if (o1.getPercent() == o2.getPercent()) return 0;
            else return o1.getPercent() < o2.getPercent() ? 1 : -1;
        });

        return arrQualityCopy;
    }

}

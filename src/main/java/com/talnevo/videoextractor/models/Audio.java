package com.talnevo.videoextractor.models;

import com.talnevo.videoextractor.utils.TimeUtils;

import java.io.File;
import java.io.Serializable;

/**
 * Only the path and the selection flag are stored and serialized, as in Video. The name and the
 * duration are read again from the file on each call.
 */
public class Audio implements Serializable {
    private String path;
    private boolean isSelect;

    public Audio(String path) {
        this.path = path;
    }

    public Audio(String path, boolean isSelect) {
        this.path = path;
        this.isSelect = isSelect;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * The file name with its extension, e.g. "/a/song.mp3" gives "song.mp3".
     */
    public String getName() {
        return new File(path).getName();
    }

    /**
     * Length in milliseconds, or 0 when the file can't be read.
     */
    public long getDurationAudio() {
        return TimeUtils.getDurationFile(path);
    }

    public String getDurationFormat() {
        return TimeUtils.formatTime(getDurationAudio());
    }
}

package com.talnevo.videoextractor.models;

import com.talnevo.videoextractor.utils.SizeUtils;

/**
 * One video folder of the select screen: its bucket name, the path of the video shown as its
 * thumbnail, and the size of its videos in bytes.
 */
public class Folder {
    private String name;
    private String pathFirstVideoInFolder;
    private long size;

    public Folder(String name, String pathFirstVideoInFolder, long size) {
        this.name = name;
        this.pathFirstVideoInFolder = pathFirstVideoInFolder;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPathFirstVideoInFolder() {
        return pathFirstVideoInFolder;
    }

    public String getFormatSize() {
        return SizeUtils.formatSize(size);
    }
}

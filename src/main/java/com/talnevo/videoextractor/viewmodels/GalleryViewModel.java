/*
 * Loads the audio and video files from two fixed directories into LiveData lists, sorted by size
 * or by modification time. getAllAudios and getAllVideos create their LiveData once and start the
 * first load with the given sort code. Each sort method starts its own thread, which lists the
 * directory, sorts the File array, drops the entries that MediaUtils rejects, and posts the result
 * to the shared field. A boolean picks video or audio, so each sort method serves both lists.
 * Largest-first and newest-first orders come from sorting ascending and then reversing the
 * filtered list.
 */
package com.talnevo.videoextractor.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talnevo.videoextractor.models.Audio;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.utils.MediaUtils;
import com.talnevo.videoextractor.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GalleryViewModel extends ViewModel {
    /**
     * Null until the matching getter first runs. The sort methods read it on their worker thread,
     * so calling a sort method before its getter fails there.
     */
    private MutableLiveData<ArrayList<Audio>> audioModel;
    private MutableLiveData<ArrayList<Video>> videoModel;

    /**
     * Codes map 0 to size ascending, 1 to size descending, 2 to newest first and 3 to oldest
     * first. Any other code creates the LiveData without loading, so it holds no value until a
     * sort method is called. sortType only matters on the first call: later calls return the
     * existing LiveData unchanged, so a new order means calling a sort method directly.
     */
    public MutableLiveData<ArrayList<Audio>> getAllAudios(int sortType) {
        if (audioModel == null) {
            audioModel = new MutableLiveData<ArrayList<Audio>>();
            switch (sortType) {
                case 0:
                    sortSmalltoLarge(false);
                    break;
                case 1:
                    sortLargeToSmall(false);
                    break;
                case 2:
                    sortNewToOld(false);
                    break;
                case 3:
                    sortOldToNew(false);
                    break;
            }
        }
        return audioModel;
    }

    /**
     * Uses the same lazy setup and sort-code mapping as getAllAudios, but passes true so that the
     * video directory and the video check are used.
     */
    public MutableLiveData<ArrayList<Video>> getAllVideos(int sortType) {
        if (videoModel == null) {
            videoModel = new MutableLiveData<ArrayList<Video>>();
            switch (sortType) {
                case 0:
                    sortSmalltoLarge(true);
                    break;
                case 1:
                    sortLargeToSmall(true);
                    break;
                case 2:
                    sortNewToOld(true);
                    break;
                case 3:
                    sortOldToNew(true);
                    break;
            }
        }
        return videoModel;
    }
    /**
     * Each call runs on its own thread and posts whatever it builds, so overlapping calls race and
     * observers end with the list posted last. If the directory is missing, is not a directory or
     * is empty, an empty list is still posted, which clears what observers showed.
     */
    public void sortSmalltoLarge(boolean isVideo) {
        new Thread(() -> {
            if(isVideo){
                ArrayList<Video> videoList = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathVideo());
                if (rootDir.isDirectory()) {
                    // listFiles returns null on an I/O error, hence the null check. Subdirectories
                    // are listed too and go through the same check as files.
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        // Long.compare gives ascending length, so lengths 5, 1, 3 become 1, 3, 5.
                        // The sort happens before filtering, and the filter keeps this order.
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.length(), file2.length()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isVideoNotCorrupt(filePath))
                                videoList.add(new Video(filePath, false));
                        }
                    }
                }
                // postValue hands the list to the main thread. If several posts land before the
                // main thread runs, only the last one is delivered.
                videoModel.postValue(videoList);
            }else {
                // The audio branch mirrors the video branch, using the audio directory and
                // isAudioNotCorrupt.
                ArrayList<Audio> listAudio = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathAudio());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.length(), file2.length()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isAudioNotCorrupt(filePath))
                                listAudio.add(new Audio(filePath, false));
                        }
                    }
                }
                audioModel.postValue(listAudio);
            }
        }).start();
    }

    public void sortLargeToSmall(boolean isVideo) {
        new Thread(() -> {
            if(isVideo) {
                ArrayList<Video> videoList = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathVideo());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.length(), file2.length()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isVideoNotCorrupt(filePath))
                                videoList.add(new Video(filePath, false));
                        }
                        // Reversing the ascending, filtered list puts the largest first, so 1, 3,
                        // 5 becomes 5, 3, 1. Files of equal length end up in the opposite of their
                        // listing order, because Arrays.sort keeps ties in place and the reverse
                        // flips them.
                        Collections.reverse(videoList);
                    }
                }
                videoModel.postValue(videoList);
            }else {
                ArrayList<Audio> listAudio = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathAudio());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.length(), file2.length()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isAudioNotCorrupt(filePath))
                                listAudio.add(new Audio(filePath, false));
                        }
                        // Audio is reversed the same way, so the largest audio file comes first.
                        Collections.reverse(listAudio);
                    }
                }
                audioModel.postValue(listAudio);
            }
        }).start();
    }

    public void sortNewToOld(boolean isVideo) {
        new Thread(() -> {
            if(isVideo){
                ArrayList<Video> videoList = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathVideo());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        // lastModified is in milliseconds since the epoch, so ascending order is
                        // oldest first. It returns 0 for a file that cannot be read or has
                        // vanished, which puts such entries at the oldest end.
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.lastModified(), file2.lastModified()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isVideoNotCorrupt(filePath))
                                videoList.add(new Video(filePath, false));
                        }
                        // Reversing the oldest-first list gives newest first.
                        Collections.reverse(videoList);
                    }
                }
                videoModel.postValue(videoList);
            }else {
                ArrayList<Audio> listAudio = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathAudio());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.lastModified(), file2.lastModified()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isAudioNotCorrupt(filePath))
                                listAudio.add(new Audio(filePath, false));
                        }
                        Collections.reverse(listAudio);
                    }
                }
                audioModel.postValue(listAudio);
            }
        }).start();
    }

    /**
     * Works like sortNewToOld without the reversal, so the oldest modified file comes first.
     */
    public void sortOldToNew(boolean isVideo) {
        new Thread(() -> {
            if(isVideo) {
                ArrayList<Video> videoList = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathVideo());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.lastModified(), file2.lastModified()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isVideoNotCorrupt(filePath))
                                videoList.add(new Video(filePath, false));
                        }
                    }
                }
                videoModel.postValue(videoList);
            }else {
                ArrayList<Audio> listAudio = new ArrayList<>();
                File rootDir = new File(PathUtils.getPathAudio());
                if (rootDir.isDirectory()) {
                    File[] fileList = rootDir.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        Arrays.sort(fileList, (file1, file2) -> Long.compare(file1.lastModified(), file2.lastModified()));
                        for (File file : fileList) {
                            String filePath = file.getAbsolutePath();
                            if (MediaUtils.isAudioNotCorrupt(filePath))
                                listAudio.add(new Audio(filePath, false));
                        }
                    }
                }
                audioModel.postValue(listAudio);
            }
        }).start();
    }
}

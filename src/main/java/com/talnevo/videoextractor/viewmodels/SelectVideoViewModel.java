/*
 * Builds LiveData lists of device videos and of video folders from the MediaStore, each on a
 * background thread. getAllVideo and getListFolder create their LiveData on the first call and
 * start the load. createListVideoInFolder posts to the same video LiveData, so a folder's videos
 * replace the full list for the same observers. After onDestroy drops both fields, the getters
 * create new LiveData and load again. Threads already running still post to the video LiveData
 * they captured, while the folder load finds its field null and drops its result.
 */
package com.talnevo.videoextractor.viewmodels;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talnevo.videoextractor.models.Folder;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.utils.MediaUtils;
import com.talnevo.videoextractor.utils.SizeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectVideoViewModel extends AndroidViewModel {
    private MutableLiveData<ArrayList<Folder>> mFolderModel;
    private MutableLiveData<ArrayList<Video>> mVideoModel;
    public SelectVideoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Loads once per LiveData, and later calls return the same object even if the media store has
     * changed. A refresh means calling createListFolders directly.
     */
    public MutableLiveData<ArrayList<Folder>> getListFolder() {
        if (mFolderModel == null) {
            mFolderModel = new MutableLiveData<ArrayList<Folder>>();
            createListFolders();
        }
        return mFolderModel;
    }

    /**
     * Loads once per LiveData. To reload, or to switch to one folder, call createListVideos or
     * createListVideoInFolder directly.
     */
    public MutableLiveData<ArrayList<Video>> getAllVideo() {
        if (mVideoModel == null) {
            mVideoModel = new MutableLiveData<ArrayList<Video>>();
            createListVideos();
        }
        return mVideoModel;
    }

    public void createListVideos() {
        // Taken now, as onDestroy may drop the field before the thread posts.
        MutableLiveData<ArrayList<Video>> videoModel = mVideoModel;
        new Thread(() -> {
            // scanFile returns without waiting for the scan, so the query below sees the media
            // store as it is now. Newly found files may only appear on a later load.
            MediaScannerConnection.scanFile(getApplication(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()},
                    new String[]{"video/*"}, null);
            ArrayList<Video> videoList = new ArrayList<>();
            final String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // Get the Cursor of the query
            Cursor mCursor = getApplication().getContentResolver().query(videoUri, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            // Rows arrive newest-added first because of the DATE_ADDED DESC order, and the list
            // keeps that order. A null cursor or an empty result posts an empty list.
            if (mCursor != null && mCursor.moveToFirst()) {
                int pathCol = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                do {
                    String pathFile = mCursor.getString(pathCol);
                    if (MediaUtils.isVideoNotCorrupt(pathFile)) {
                        videoList.add(new Video(pathFile));
                    }
                } while (mCursor.moveToNext());
            }

            if (mCursor != null) {
                mCursor.close();
            }
            videoModel.postValue(videoList);
        }).start();
    }

    /**
     * folderName is matched against the bucket display name, so folders with the same name in
     * different locations are merged into one list.
     */
    public void createListVideoInFolder(String folderName) {
        // Captured here for the same reason as in createListVideos. The post replaces the
        // all-videos list on the same LiveData, and if both loads run at once the later post wins.
        MutableLiveData<ArrayList<Video>> videoModel = mVideoModel;
        new Thread(() -> {
            ArrayList<Video> videoList = new ArrayList<>();
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String[] proj = {MediaStore.Images.Media.DATA};

            // List chứa file path đảm bảo ko có dữ liệu trùng nhau
            List<String> listFilePath = new ArrayList<>();

            Cursor query = getApplication().getContentResolver().query(videoUri, proj, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{folderName}, MediaStore.Video.Media.DATE_ADDED + " DESC");
            if (query != null) {
                while (query.moveToNext()) {
                    String path = query.getString(query.getColumnIndex(proj[0]));
                    File fileCheck = new File(path);
                    // Rows whose file no longer exists on disk are skipped before the duplicate
                    // check and the corrupt check.
                    if (fileCheck.exists()) {
                        if (!listFilePath.contains(path)) {
                            listFilePath.add(path);
                            if (MediaUtils.isVideoNotCorrupt(path)) {
                                videoList.add(new Video(path));
                            }
                        }
                    }
                }
                query.close();
            }
            videoModel.postValue(videoList);
        }).start();
    }

    /**
     * Builds one Folder per distinct bucket name from the first row under that name whose file
     * exists. Later rows with the same name are ignored, even when that first video failed the
     * check.
     */
    public void createListFolders() {
        new Thread(() -> {
            ArrayList<Folder> folderList = new ArrayList<>();
            Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

            Cursor query = getApplication().getContentResolver().query(mVideoUri, projection, null, null, null);
            long totalSize = 0;
            String firstVideoPath = "";
            if (query != null) {
                List<String> listNameFolder = new ArrayList<>();
                while (query.moveToNext()) {
                    String nameFolder = query.getString(query.getColumnIndex(projection[0]));
                    String videoPath = query.getString(query.getColumnIndex(projection[1]));
                    // Taken from the first row, before the existence check, so it can point to a
                    // file that is gone.
                    if (firstVideoPath.equals("")) {
                        firstVideoPath = videoPath;
                    }
                    File fileCheck = new File(videoPath);
                    if (fileCheck.exists()) {
                        if (!listNameFolder.contains(nameFolder)) {
                            // The folder size is the size of the first video's parent directory,
                            // cut at the last '/'. It is added to the total before the filter
                            // below, so the All videos total also counts folders left out of the
                            // list.
                            long size = SizeUtils.getFileSize(new File(videoPath.substring(0, videoPath.lastIndexOf("/"))));
                            totalSize += size;
                            listNameFolder.add(nameFolder);
                            // Folders above 2000000 bytes are listed without checking the video,
                            // and smaller ones only if their first video passes. For example,
                            // folder A at 3000000 and folder B at 1000000 whose first video fails
                            // give a total of 4000000 and a list of All videos followed by A.
                            if (size > 2000000) {
                                folderList.add(new Folder(nameFolder, videoPath, size));
                            } else {
                                if (MediaUtils.isVideoNotCorrupt(videoPath))
                                    folderList.add(new Folder(nameFolder, videoPath, size));
                            }
                        }
                    }
                }
                query.close();
            }
            // Inserted at index 0 even when the cursor was null, in which case it has an empty
            // path and a size of 0.
            folderList.add(0, new Folder("All videos", firstVideoPath, totalSize));
            try {
                // Unlike the video loads, this reads the field at post time. After onDestroy the
                // field is null, so the NullPointerException is caught and printed and the result
                // is dropped.
                mFolderModel.postValue(folderList);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Nulling the fields makes the next getter call build new LiveData and reload. It does not
     * stop threads that are already running.
     */
    public void onDestroy(){
        if(mVideoModel != null)
            mVideoModel = null;
        if(mFolderModel != null)
            mFolderModel = null;
    }
}

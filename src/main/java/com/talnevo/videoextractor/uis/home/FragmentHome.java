/*
 * Runs the home screen: it shows up to three of the newest videos in a horizontal list and opens
 * the gallery, video selection, purchase and store-rating screens. The view model comes from the
 * activity, so other fragments of that activity get the same instance. onStart asks the model to
 * re-sort, and onResume reads preferences to decide whether the vip and rate icons are visible.
 * The back button must be pressed twice within 2000 ms to close the activity. When a permission
 * result for REQUEST_CODE is fully granted, the fragment saves an install flag, re-sorts the
 * videos and starts a background task that clears the temp folder and deletes video and audio
 * files about 30 days old.
 */
package com.talnevo.videoextractor.uis.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.io.DeleteItem;
import com.talnevo.videoextractor.uis.bill.BillActivity;
import com.talnevo.videoextractor.uis.gallery.FragmentGallery;
import com.talnevo.videoextractor.uis.home.adapters.AdapterCollectionVideo;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;
import com.talnevo.videoextractor.uis.select_video.FragmentSelectVideo;
import com.talnevo.videoextractor.utils.Constants;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.utils.ToastUtils;
import com.talnevo.videoextractor.viewmodels.GalleryViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class FragmentHome extends BaseFragment {

    /**
     * Sort mode that setUpCollection passes to the view model's getAllVideos.
     */
    private static final int SORT_NEW_TO_OLD = 2;

    /**
     * Takes no parameters, so the arguments bundle is attached empty.
     */
    public static FragmentHome newInstance() {
        Bundle args = new Bundle();
        FragmentHome instance = new FragmentHome();
        instance.setArguments(args);
        return instance;
    }

    @BindView(R.id.imgVip)
    ImageView imgVip;
    @BindView(R.id.imgRate)
    ImageView imgRate;
    @BindView(R.id.rvVideoApp)
    RecyclerView rvVideoApp;
    @BindView(R.id.tvSeeAll)
    TextView tvSeeAll;
    @BindView(R.id.layoutCompress)
    ConstraintLayout layoutCompress;
    @BindView(R.id.tvNoVideoHome)
    TextView tvNoVideoHome;

    private AdapterCollectionVideo adapter;
    private GalleryViewModel mGalleryModel;
    /**
     * Both the tvSeeAll and layoutCompress handlers use this one timestamp, so a tap on either
     * ignores taps on both for the next 1000 ms.
     */
    private long mLastClickTime = 0;
    ToastUtils toast;
    /**
     * Stays true for 2000 ms after a first back press, and a second press in that window finishes
     * the activity.
     */
    boolean backPressedToExitOnce = false;
    String payStatus;
    boolean rate = false;

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void addEvents() {
        tvSeeAll.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            // Without the permission this tap only starts a request, so the user must tap again
            // after granting it to open the gallery.
            if (!checkPermission(REQUEST_STORAGE_PERMISSION)) {
                requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
            } else {
                changeFragment(FragmentGallery.newInstance(), "Gallery", null);
            }

        });

        layoutCompress.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            Activity activity = getActivity();
            // A detached fragment returns here, before any permission check or navigation.
            if (activity == null) return;
            if (checkPermission(REQUEST_STORAGE_PERMISSION)) {
                changeFragment(FragmentSelectVideo.newInstance(), "SelectVideo", null);
            } else {
                requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
            }
        });
        // The callback is tied to this fragment's lifecycle, so the dispatcher uses it only while
        // the fragment is started and drops it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (backPressedToExitOnce) {

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    backPressedToExitOnce = true;

                    if (toast != null) {
                        toast.showToast(getActivity(), getString(R.string.text_exit_app));
                    }
                    // The Handler uses the calling thread's looper. Presses at 0 ms and 1500 ms
                    // exit, while presses at 0 ms and 2500 ms just show the toast twice.
                    new Handler().postDelayed(() -> backPressedToExitOnce = false, 2000);
                }
            }
        });
        imgVip.setOnClickListener(v -> startActivity(new Intent(getContext(), BillActivity.class)));

        imgRate.setOnClickListener(v -> {
            // The flag is written before the store opens, so the next onResume hides imgRate even
            // if the user never rates.
            PrefHelper.Companion.getInstance(getActivity()).putBoolean(PrefHelper.Companion.getRATE(), true);
            final Context context = getContext();
            final String appPackageName = context.getPackageName();
            // A market: URI needs a store app to handle it. If no activity can, startActivity
            // throws and the web page for the same package opens instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });


    }

    @Override
    public void initView() {

        // Storage permission is requested each time the view is set up, whatever its current
        // state.
        requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));

        if (toast == null) {
            toast = ToastUtils.getInstance();
        }
        if (getActivity() != null) {
            setUpCollection();
        }

    }

    private void setUpCollection() {
        // The model is created only once for each fragment instance and is then reused.
        if (mGalleryModel == null) {

            mGalleryModel = ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(GalleryViewModel.class);
        }
        // Using the view lifecycle owner removes the observer when the view is destroyed, so an
        // old view is never updated.
        mGalleryModel.getAllVideos(SORT_NEW_TO_OLD).observe(getViewLifecycleOwner(), videos -> {
            if (videos.size() > 0) {
                tvNoVideoHome.setVisibility(View.GONE);
                // The received list is trimmed in place to its first three items. With 5 videos,
                // subList(3, 5).clear() removes indices 3 and 4.
                if (videos.size() > 3) {
                    videos.subList(3, videos.size()).clear();
                }
            } else {
                tvNoVideoHome.setVisibility(View.VISIBLE);
            }

            // Each emission builds a new adapter and layout manager, replacing the previous ones.
            adapter = new AdapterCollectionVideo(videos, getActivity());
            rvVideoApp.setHasFixedSize(true);
            rvVideoApp.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rvVideoApp.setAdapter(adapter);
            // A tapped item is stored through setVideo before the preview fragment is opened.
            adapter.setAdapterCallback(video -> {
                setVideo(video);
                changeFragmentWithCheckFile(FragmentPreviewVideo.newInstance(), "PreviewVideo", null);
            });
        });

    }

    /**
     * Does nothing until setUpCollection has created the model.
     */
    private void onChangeData() {
        if (mGalleryModel != null) {
            mGalleryModel.sortNewToOld(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        payStatus = PrefHelper.Companion.getInstance(getActivity()).getString(PrefHelper.Companion.getSTATUS_PURCHASE(), "");
        rate = PrefHelper.Companion.getInstance(getActivity()).getBoolean(PrefHelper.Companion.getRATE(), false);
        // The vip icon shows when no purchase status is stored or when it equals the NOT_BILLING
        // value, and any other stored value hides it.
        if (payStatus.equals("") || payStatus.equals(PrefHelper.Companion.getNOT_BILLING())) {
            imgVip.setVisibility(View.VISIBLE);
        } else {
            imgVip.setVisibility(View.GONE);
        }
        if (!rate) {
            imgRate.setVisibility(View.VISIBLE);
        }else {
            imgRate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The model re-sorts each time the fragment starts again, for example on return from
        // another screen.
        onChangeData();
    }


    @Override
    public void onPause() {
        // The toast is cleared before super.onPause so that no toast stays on screen after the
        // user leaves.
        if (toast != null) {
            toast.killToast();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only REQUEST_CODE is handled. An empty result array, from a cancelled request,
            // does nothing.
            case REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean granted = true;
                    // Every result must be granted, and a single denial skips the whole block.
                    for (int r : grantResults) {
                        if (r != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        if (getActivity() != null) {
                            // KEY_INSTALL is saved as true in the app's private shared preferences
                            // file.
                            getActivity().getSharedPreferences(Constants.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_INSTALL, true).apply();
                        }

                        onChangeData();
                        // The cleanup runs off the main thread on AsyncTask's executor.
                        new DeleteOldFile().execute();
                    }
                }
                break;
        }
    }

    /**
     * Being static, the task holds no reference to the fragment. It first clears the temp folder,
     * then deletes old files from the video and audio folders.
     */
    static class DeleteOldFile extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            File mTempFolder = new File(PathUtils.getPathTemp());
            // DeleteItem.deleteRecursive removes the temp folder's contents whenever the folder
            // exists, whatever the age of the files.
            if (mTempFolder.exists()) {
                DeleteItem.deleteRecursive(mTempFolder);
            }

            ArrayList<String> listOldFile = new ArrayList<>();

            // files whose age (in units of 1,000,000 ms) reaches 2592, i.e. about 30 days, are collected
            File mFileVideo = new File(PathUtils.getPathVideo());
            if (mFileVideo.isDirectory()) {
                // listFiles returns null on an I/O error, which the next check handles. Only
                // direct children of the folder are examined.
                File[] videoFiles = mFileVideo.listFiles();
                if (videoFiles != null) {
                    if (videoFiles.length > 0) {
                        for (File f : videoFiles) {
                            String path = f.getAbsolutePath();
                            // Integer division truncates. A file last modified 2,591,999,999 ms
                            // ago gives 2591 and is kept, while one modified 2,592,000,000 ms ago
                            // gives 2592 and is collected.
                            long age = (System.currentTimeMillis() - f.lastModified()) / 1000000;
                            if (f.exists() && age >= 2592) {
                                listOldFile.add(path);
                            }
                        }
                    }
                }
            }

            // The audio folder uses the same age rule as the video folder.
            File mFileAudio = new File(PathUtils.getPathAudio());
            if (mFileAudio.isDirectory()) {
                File[] audioFiles = mFileAudio.listFiles();
                if (audioFiles != null) {
                    if (audioFiles.length > 0) {
                        for (File f : audioFiles) {
                            String path = f.getAbsolutePath();
                            long age = (System.currentTimeMillis() - f.lastModified()) / 1000000;
                            if (f.exists() && age >= 2592) {
                                listOldFile.add(path);
                            }
                        }
                    }
                }
            }

            // Paths are collected first and deleted afterwards, and each file's existence is
            // checked again just before its delete.
            if (listOldFile.size() > 0) {
                for (String s : listOldFile) {
                    File f = new File(s);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }

            return null;
        }


    }
}

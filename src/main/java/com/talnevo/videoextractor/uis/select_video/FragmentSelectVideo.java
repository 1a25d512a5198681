/*
 * Shows a video picker: a preview player with play/pause, seek bar and time labels on top, and a
 * sliding panel below holding a four-column video grid and a drop-down folder list. Folder and
 * video lists arrive from the activity-scoped SelectVideoViewModel as observed data; each emission
 * rebuilds the matching adapter, and a video emission picks the first real video and plays it
 * through a SimpleExoPlayer. The player is built in onStart and released in onStop, with position,
 * window and play state kept in fields so onResume can rebuild playback. A Handler runnable
 * refreshes the seek bar every 100 ms while a player exists. Camera recording goes through a
 * permission flow, and a successful recording reloads the lists.
 */
package com.talnevo.videoextractor.uis.select_video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.models.Folder;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.uis.loading.DialogLoading;
import com.talnevo.videoextractor.uis.menu_option.FragmentOptionCompress;
import com.talnevo.videoextractor.uis.select_video.adapters.AdapterFolder;
import com.talnevo.videoextractor.uis.select_video.adapters.AdapterSelectVideo;
import com.talnevo.videoextractor.utils.Constants;
import com.talnevo.videoextractor.utils.DimensUtils;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.viewmodels.SelectVideoViewModel;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;

public class FragmentSelectVideo extends BaseFragment {
    @BindView(R.id.layoutVideoViewSelectVideo)
    ConstraintLayout layoutVideoViewSelectVideo;
    @BindView(R.id.layoutTopSlidingUpPanel)
    ConstraintLayout layoutTopSlidingUpPanel;
    @BindView(R.id.layoutBotSlidingUpPanel)
    ConstraintLayout layoutBotSlidingUpPanel;

    @BindView(R.id.playerViewSelectVideo)
    PlayerView playerViewSelectVideo;
    @BindView(R.id.sbProgressSelectVideo)
    SeekBar sbProgressSelectVideo;
    @BindView(R.id.ivPlaySelectVideo)
    ImageView ivPlaySelectVideo;
    @BindView(R.id.tvCurrentPositionSelectVideo)
    TextView tvCurrentPositionSelectVideo;
    @BindView(R.id.tvDurationSelectVideo)
    TextView tvDurationSelectVideo;

    @BindView(R.id.lvFolderVideo)
    ListView lvFolderVideo;
    @BindView(R.id.slideUpPanel)
    SlidingUpPanelLayout slideUpPanel;
    @BindView(R.id.tvSelectVideoNext)
    TextView tvSelectVideoNext;
    @BindView(R.id.rvSelectVideo)
    RecyclerView rvSelectVideo;
    @BindView(R.id.layoutNoVideoDevice)
    ConstraintLayout layoutNoVideoDevice;
    @BindView(R.id.ivSelectVideoBack)
    ImageAnimClick ivSelectVideoBack;
    @BindView(R.id.ivDragBar)
    ImageView ivDragBar;
    @BindView(R.id.tvCreateNewVideo)
    TextView tvCreateNewVideo;
    @BindView(R.id.tvTitleSelectVideo)
    TextView tvTitleSelectVideo;

    /**
     * Built by initializePlayer in onStart and set back to null by releasePlayer in onStop, which
     * is why most handlers check it for null first.
     */
    private SimpleExoPlayer player;

    /**
     * Position in ms saved on pause, on the play toggle, on release and on an incoming call, and
     * also written by a user drag of the seek bar; it is restored with seekTo in onResume, on
     * resume after a call and when the toggle restarts playback.
     */
    private long playbackPosition = 0;
    /**
     * Together with playWhenReady, saved by releasePlayer and applied once to each new player in
     * initializePlayer, so the first player starts at window 0, position 0 and playing.
     */
    private int currentWindow = 0;
    private boolean playWhenReady = true;
    /**
     * The play state the user chose, captured in onPause and by the toggle; onResume and the end
     * of a call reapply it instead of always playing.
     */
    private boolean isPlaying = true;

    private SelectVideoViewModel mModel;
    private AdapterFolder mAdapterFolder;
    private AdapterSelectVideo mAdapterSelect;

    private DialogLoading dialogLoading;

    private Handler handler;
    private Runnable mRunnable;

    /**
     * One timestamp shared by the debounced click handlers, so a click on any of them within its
     * threshold (200 to 500 ms) of the last accepted click on any other is dropped.
     */
    private long mLastClickTime = 0;
    /**
     * Set when the title opens the folder list so the panel collapse started in that same click
     * does not close the list again through the DRAGGING state; it is cleared as soon as the panel
     * leaves COLLAPSED.
     */
    private boolean isListFolderClicked = false;
    /**
     * Marks that a permission request came from checkCameraPermission, so a grant opens the
     * camera; every permission result clears it.
     */
    private boolean isOpenCamera = false;
    /**
     * True from initView until the first onResume, so onStart skips createListFolders on the first
     * start and reloads folders on every later start.
     */
    private boolean isGettingFolder = true;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static FragmentSelectVideo newInstance() {
        Bundle args = new Bundle();
        FragmentSelectVideo fragment = new FragmentSelectVideo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_select_video;
    }

    /**
     * Sizes the video area, shows the loading dialog, sizes the panel, hooks up the ViewModel
     * observers and builds the progress ticker.
     */
    @Override
    public void initView() {
        isGettingFolder = true;
        if (getActivity() != null) {
            int[] dim = DimensUtils.getSizeDevice(getActivity());
            // When dim[0] is at least dim[1] (dim[1] is used as the screen height below), the
            // video area is limited to 60% of the parent height.
            if (dim[0] > 0 && dim[1] > 0) {
                if (dim[0] >= dim[1]) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layoutVideoViewSelectVideo.getLayoutParams();
                    layoutParams.matchConstraintPercentHeight = 0.6f;
                    layoutVideoViewSelectVideo.setLayoutParams(layoutParams);
                }
            }
            if (dialogLoading == null) {
                dialogLoading = new DialogLoading(getActivity());
            }
        }

        dialogLoading.setUpDialog();
        dialogLoading.setTitleDialog(getString(R.string.text_loading_video));
        // Stays up until the first video list emission, whose observer hides it.
        dialogLoading.showDialog();

        // The panel fills the screen height left below the video view and the title
        layoutTopSlidingUpPanel.post(() -> layoutVideoViewSelectVideo.post(() -> {
            int height = DimensUtils.getSizeDevice(FragmentSelectVideo.this.getActivity())[1] - layoutVideoViewSelectVideo.getHeight()
                    - tvTitleSelectVideo.getHeight() - DimensUtils.convertDpToPixel(18f, FragmentSelectVideo.this.getActivity());
            slideUpPanel.setPanelHeight(height);
        }));

        if (getActivity() != null && mModel == null) {
            // Scoped to the activity, so the same ViewModel instance is returned when the view is
            // recreated.
            mModel = ViewModelProviders.of(getActivity()).get(SelectVideoViewModel.class);
        }

        // Both observers need mModel, so they must run after it is assigned.
        setUpListFolder();
        setUpListVideo();

        handler = new Handler();
        // Reposts itself every 100 ms only while player is non-null, so it stops by itself after
        // releasePlayer; playVideo starts it and onPause removes it. The seek bar max is the
        // duration in ms, so the position maps directly onto progress.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    long currentPos = player.getCurrentPosition();
                    sbProgressSelectVideo.setProgress((int) currentPos);
                    try {
                        tvCurrentPositionSelectVideo.setText(TimeUtils.formatTime(currentPos));
                    } catch (OutOfMemoryError oom) {
                        // The tick still reschedules below even if formatting the time fails.
                        oom.printStackTrace();
                    }
                    handler.postDelayed(this, 100);
                }
            }
        };
    }

    @Override
    public void addEvents() {
        // Registered with this fragment as lifecycle owner, so the dispatcher only uses it while
        // the fragment is at least started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                returnHomeFragment();
            }
        });

        ivSelectVideoBack.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            returnHomeFragment();
        });

        // Toggles the folder list; opening it also collapses an expanded panel so the list is not
        // hidden behind it.
        tvTitleSelectVideo.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 300) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (lvFolderVideo.getVisibility() == View.GONE) {
                isListFolderClicked = true;
                openListFolder();
                if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            } else {
                closeListFolder();
            }
        });

        tvCreateNewVideo.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            checkCameraPermission();
        });

        // Pausing saves the position, and resuming seeks back to it first, so a seek bar drag made
        // while paused (which writes playbackPosition) is kept.
        ivPlaySelectVideo.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 200) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (player != null) {
                if (player.getPlayWhenReady()) {
                    ivPlaySelectVideo.setImageResource(R.drawable.ic_play);
                    playbackPosition = player.getCurrentPosition();
                    player.setPlayWhenReady(false);
                } else {
                    ivPlaySelectVideo.setImageResource(R.drawable.ic_pause);
                    player.seekTo(playbackPosition);
                    player.setPlayWhenReady(true);
                }
                isPlaying = player.getPlayWhenReady();
            }
        });

        // Only user drags seek; the ticker's setProgress calls report fromUser false, so they
        // cause no seek back into the player. A duration of zero or less means the length is not
        // known yet, so no seek is made.
        sbProgressSelectVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (player != null) {
                    if (fromUser) {
                        if (player.getDuration() > 0) {
                            playbackPosition = progress;
                            player.seekTo(progress);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Moves to the compression options only when isFileVideoExists passes; otherwise shows a
        // not-found toast and stays.
        tvSelectVideoNext.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getActivity() != null && isFileVideoExists()) {
                changeFragment(FragmentOptionCompress.newInstance(), "OptionCompress", null);
            } else {
                Toast.makeText(getActivity(), getString(R.string.err_file_not_exists), Toast.LENGTH_SHORT).show();
            }
        });

        // A tap on the video area closes the folder list and collapses the panel, with no
        // debounce.
        layoutVideoViewSelectVideo.setOnClickListener(v -> {
            if (lvFolderVideo.getVisibility() == View.VISIBLE) {
                closeListFolder();
            }
            if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        slideUpPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            // A collapse started by the title click would report DRAGGING while
            // isListFolderClicked is still true, so it leaves the list open; any later drag from
            // COLLAPSED first clears the flag and then closes the list.
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (isListFolderClicked) {
                        isListFolderClicked = false;
                    }
                }
                if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    if (!isListFolderClicked) {
                        if (lvFolderVideo.getVisibility() == View.VISIBLE) {
                            closeListFolder();
                        }
                    }
                }
            }
        });
    }

    /**
     * Back first closes an open folder list; only when it is already gone does it go to the home
     * screen.
     */
    private void returnHomeFragment() {
        if (getActivity() == null)
            return;
        if (lvFolderVideo.getVisibility() == View.GONE) {
            changeFragment(FragmentHome.newInstance(), "HomeVideo", null);
        } else {
            closeListFolder();
        }
    }

    /**
     * Fades the list in from alpha 0 and caps its height at the video area height once both are
     * laid out.
     */
    private void openListFolder() {
        ivSelectVideoBack.setImageResource(R.drawable.ic_close);
        tvTitleSelectVideo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_list, 0);
        lvFolderVideo.setVisibility(View.VISIBLE);
        lvFolderVideo.setAlpha(0f);
        lvFolderVideo.post(() -> layoutVideoViewSelectVideo.post(() -> {
            if (lvFolderVideo.getHeight() > layoutVideoViewSelectVideo.getHeight()) {
                lvFolderVideo.getLayoutParams().height = layoutVideoViewSelectVideo.getHeight();
                lvFolderVideo.requestLayout();
            }
        }));

        // Clearing the listener matters because a ViewPropertyAnimator keeps its listener, and the
        // close listener would otherwise hide the list at the end of this fade-in.
        lvFolderVideo.animate().alpha(1f).setListener(null);
    }

    /**
     * The list becomes GONE only when the fade-out ends, so visibility checks made during the fade
     * still see it as VISIBLE.
     */
    final void closeListFolder() {
        ivSelectVideoBack.setImageResource(R.drawable.ic_back);
        lvFolderVideo.animate().translationY(0).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lvFolderVideo.setVisibility(View.GONE);
                tvTitleSelectVideo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_list_expand, 0);
            }
        });
        if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Rebuilds the folder adapter on every non-empty emission and ignores empty ones. From the
     * second emission on, folder names are compared case-insensitively with the previous adapter
     * list; if any new name appears, the title resets to the first folder and all videos reload.
     * For example, old [All videos, Camera] and new [All videos, Camera, Download] reloads, while
     * a list that only lost folders does not.
     */
    private void setUpListFolder() {
        mModel.getListFolder().observe(this, folders -> {
            if (folders.size() > 0) {
                if (mAdapterFolder != null) {
                    boolean isHaveNewFolder = false;
                    for (Folder folder : folders) {
                        boolean isContain = false;
                        for (Folder f : mAdapterFolder.getOldList()) {
                            if (f.getName().equalsIgnoreCase(folder.getName())) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            isHaveNewFolder = true;
                            break;
                        }
                    }

                    if (isHaveNewFolder) {
                        tvTitleSelectVideo.setText(folders.get(0).getName());
                        if (dialogLoading != null) {
                            if (!dialogLoading.isShowingDialog()) {
                                dialogLoading.setTitleDialog(getString(R.string.apply_change));
                                dialogLoading.showDialog();
                            }
                        }
                        if (mModel != null)
                            mModel.createListVideos();
                    }
                } else {
                    tvTitleSelectVideo.setText(folders.get(0).getName());
                }

                mAdapterFolder = new AdapterFolder(getActivity(), folders);
                lvFolderVideo.setAdapter(mAdapterFolder);
                // Picking a folder shows the loading dialog, which the video observer hides; the
                // name "All videos" loads every video and any other name loads that folder.
                mAdapterFolder.setCallback(folderName -> {
                    tvTitleSelectVideo.setText(folderName);
                    closeListFolder();
                    dialogLoading.showDialog();
                    if (folderName.equalsIgnoreCase("All videos")) {
                        mModel.createListVideos();
                    } else {
                        mModel.createListVideoInFolder(folderName);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the grid on each video emission and starts the first real video. An empty list
     * shows the no-video layout only when the title is "All videos"; for a folder it changes
     * nothing but the dialog.
     */
    private void setUpListVideo() {
        mModel.getAllVideo().observe(this, videoList -> {
            if (videoList.size() <= 0) {
                if (tvTitleSelectVideo.getText().toString().equalsIgnoreCase("All videos")) {
                    layoutNoVideoDevice.setVisibility(View.VISIBLE);
                    tvSelectVideoNext.setVisibility(View.GONE);
                }
            } else {
                if (layoutNoVideoDevice.getVisibility() == View.VISIBLE) {
                    layoutNoVideoDevice.setVisibility(View.GONE);
                    tvSelectVideoNext.setVisibility(View.VISIBLE);
                }

                mAdapterSelect = new AdapterSelectVideo(videoList, getActivity());
                rvSelectVideo.setHasFixedSize(true);
                rvSelectVideo.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                rvSelectVideo.setAdapter(mAdapterSelect);

                if (tvTitleSelectVideo.getText().toString().equalsIgnoreCase("All videos")) {
                    // The list of all videos starts with a camera item for recording
                    boolean isHasFirstItem = false;
                    for (Video v : videoList) {
                        // The placeholder is put into the emitted list itself, so this check keeps
                        // the same list object from getting a second one when it is delivered
                        // again.
                        if (v.getPath().equalsIgnoreCase("ic_camera")) {
                            isHasFirstItem = true;
                            break;
                        }
                    }

                    if (!isHasFirstItem) {
                        videoList.add(0, new Video("ic_camera"));
                        mAdapterSelect.notifyDataSetChanged();
                    }

                    // Index 1 is the first real video after the camera item; in a folder list,
                    // index 0 is played instead.
                    tvDurationSelectVideo.setText(videoList.get(1).getFormatDurationVideo());
                    playVideo(videoList.get(1).getPath());
                    mAdapterSelect.setLastPosition(1);
                } else {
                    tvDurationSelectVideo.setText(videoList.get(0).getFormatDurationVideo());
                    playVideo(videoList.get(0).getPath());
                    mAdapterSelect.setLastPosition(0);
                }

                // Selecting a video closes the folder list, plays it and collapses the panel; the
                // camera item goes to the permission flow instead.
                mAdapterSelect.setAdapterCallback(new AdapterSelectVideo.ICollectionCallback() {
                    @Override
                    public void onItemSelected(Video mVideo) {
                        if (lvFolderVideo.getVisibility() == View.VISIBLE) {
                            closeListFolder();
                        }
                        tvDurationSelectVideo.setText(mVideo.getFormatDurationVideo());
                        playVideo(mVideo.getPath());
                        if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }

                    @Override
                    public void onRecordVideo() {
                        if (lvFolderVideo.getVisibility() == View.VISIBLE) {
                            closeListFolder();
                        }
                        if (slideUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                        checkCameraPermission();
                    }
                });
            }

            if (mAdapterSelect != null)
                mAdapterSelect.notifyDataSetChanged();

            // The title is reset because the folder observer may have switched it to the
            // apply-change text.
            if (dialogLoading != null) {
                dialogLoading.hideDialog();
                dialogLoading.setTitleDialog(getString(R.string.text_loading_video));
            }
        });
    }

    /**
     * The first request goes straight to the system dialog with REQUEST_CODE. Later ones go through
     * requestPermission with an explanation. isOpenCamera makes a grant open the camera.
     */
    final void checkCameraPermission() {
        if (checkPermission(REQUEST_CAMERA_PERMISSION)) {
            openCameraToRecord();
        } else {
            // Set before any request so the result handler knows to open the camera on a grant.
            isOpenCamera = true;
            boolean isFirstReqCamera = true;
            if (preferences != null) {
                isFirstReqCamera = preferences.getBoolean(FIRST_REQUEST_CAMERA, true);
            }
            if (isFirstReqCamera) {
                requestPermissions(REQUEST_CAMERA_PERMISSION, REQUEST_CODE);
                // After the first direct request the flag is stored as false, so later denials
                // take the explanation path.
                if (preferences != null)
                    preferences.edit().putBoolean(FIRST_REQUEST_CAMERA, false).apply();
            } else {
                requestPermission(REQUEST_CAMERA_PERMISSION, getString(R.string.err_permission_camera));
            }
        }
    }

    /**
     * Opens the camera only if an app can handle video capture. REQUEST_CAMERA_CODE must match
     * onCameraResult.
     */
    private void openCameraToRecord() {
        if (getActivity() == null)
            return;
        // Started from the activity, so the result is delivered to the activity, not to this
        // fragment.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivityForResult(intent, REQUEST_CAMERA_CODE);
        }
    }

    /**
     * Acts only on a successful capture: scans the recorded file so the media store lists it, then
     * reloads folders and videos if storage access is granted.
     */
    public void onCameraResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                String path = PathUtils.getPathFromUri(getActivity(), uri);
                MediaScannerConnection.scanFile(getActivity(), new String[]{path}, new String[]{"video/*"},
                        (path1, uri1) -> {
                        });
            }
            if (checkPermission(REQUEST_STORAGE_PERMISSION)) {
                if (mModel != null) {
                    mModel.createListFolders();
                    mModel.createListVideos();
                }
            }
        }
    }

    /**
     * Sets the seek bar range to the file length in ms, stores the Video so onResume can replay
     * it, prepares the player with its position reset and starts playing. The ticker is removed
     * and then posted so only one copy runs.
     */
    final void playVideo(String path) {
        if (path == null)
            return;
        if (getActivity() == null)
            return;
        sbProgressSelectVideo.setMax((int) TimeUtils.getDurationFile(path));
        setVideo(new Video(path));
        Uri uri = Uri.fromFile(new File(path));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(), "test")).createMediaSource(uri);
        // Uses player without a null check, so it must run between onStart and onStop.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);
        ivPlaySelectVideo.setImageResource(R.drawable.ic_pause);
        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
            handler.post(mRunnable);
        }
    }

    /**
     * Only the end of playback is handled: seeking to 0 while playWhenReady is still true starts
     * the video again, so the preview loops.
     */
    private Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                player.seekTo(0);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_CODE is the camera request from checkCameraPermission. A grant resets the
        // first-request flag. Any other result reloads the videos if storage access is granted.
        if (requestCode == REQUEST_CODE) {
            // The first and second entries of the requested permission array must both be granted
            // to count as a grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(Constants.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);
                    sharedPref.edit().putBoolean(FIRST_REQUEST_CAMERA, true).apply();
                }
                if (isOpenCamera)
                    openCameraToRecord();
            } else {
                if (checkPermission(REQUEST_STORAGE_PERMISSION)) {
                    if (mModel != null) {
                        mModel.createListVideos();
                    }
                }
            }
        }
        // Cleared for every request code, so a later request that did not come from
        // checkCameraPermission never opens the camera.
        isOpenCamera = false;
    }

    /**
     * On a call or alarm the player is ducked to 0.1 volume, the position saved and playback
     * paused; isPlaying is left as it was, so when it ends the user's earlier play state, position
     * and full volume come back.
     */
    @Override
    protected void isCallingOrAlarm(boolean isStop) {
        if (isStop) {
            if (player != null) {
                player.setVolume(0.1f);
                playbackPosition = player.getCurrentPosition();
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            }
            ivPlaySelectVideo.setImageResource(R.drawable.ic_play);
        } else {
            if (player != null) {
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(isPlaying);
                player.setVolume(1.0f);
                ivPlaySelectVideo.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            }
        }
    }

    /**
     * onStop released the player and onStart built an empty one, so the last video is prepared
     * again; the seek must follow playVideo because its prepare resets the position to the start.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null && getVideo() != null) {
            playVideo(getVideo().getPath());
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(isPlaying);
            ivPlaySelectVideo.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        }
        isGettingFolder = false;
    }

    /**
     * Builds the player before resuming the view so the view has a player attached; folders reload
     * here only after the first onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
        if (playerViewSelectVideo != null)
            playerViewSelectVideo.onResume();
        if (checkPermission(REQUEST_STORAGE_PERMISSION)) {
            if (mModel != null && !isGettingFolder) {
                mModel.createListFolders();
            }
        }
    }

    /**
     * Does nothing if a player already exists, so repeated calls never create a second instance or
     * lose the current one.
     */
    private void initializePlayer() {
        if (getActivity() == null)
            return;
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(
                    getActivity(),
                    new DefaultRenderersFactory(getActivity()),
                    new DefaultTrackSelector(),
                    new DefaultLoadControl());
            player.addListener(eventListener);
            playerViewSelectVideo.setPlayer(player);
            player.seekTo(currentWindow, playbackPosition);
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Saves position, window and play state before release so the next initializePlayer can
     * restore them.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * Captures the play state and position before pausing, since pausing would make
     * getPlayWhenReady report false; the ticker is stopped too.
     */
    @Override
    public void onPause() {
        if (player != null) {
            isPlaying = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
        super.onPause();
    }

    /**
     * The player is released here, so onResume has to prepare the video again.
     */
    @Override
    public void onStop() {
        if (playerViewSelectVideo != null)
            playerViewSelectVideo.onPause();
        releasePlayer();
        super.onStop();
    }

    /**
     * Hides a showing loading dialog so it does not stay on screen after the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (mModel != null)
            mModel.onDestroy();
        if (dialogLoading != null) {
            if (dialogLoading.isShowingDialog())
                dialogLoading.hideDialog();
        }
        super.onDestroyView();
    }
}

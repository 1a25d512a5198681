/*
 * Shows the user's saved videos and extracted audio files on one screen with two tabs: a grid of
 * videos and a vertical list of audio rows. Each list is fed by LiveData from GalleryViewModel and
 * rebuilt with a fresh adapter whenever its observer fires for the active tab. The isVideo flag
 * and the two underline views mark the active tab. The visibility of the share button doubles as
 * the multi-select flag, in which mode the back icon becomes select-all and share and delete act
 * on the current tab's adapter. Audio plays through one fragment-owned MediaPlayer, while a
 * Handler runnable pushes its position to the audio adapter every 100 ms; the chosen sort order is
 * kept in SharedPreferences.
 */
package com.talnevo.videoextractor.uis.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.io.DeleteItem;
import com.talnevo.videoextractor.io.ShareItem;
import com.talnevo.videoextractor.models.Audio;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.delete.DialogDeleteItem;
import com.talnevo.videoextractor.uis.gallery.adapters.AdapterGalleryAudio;
import com.talnevo.videoextractor.uis.gallery.adapters.AdapterGalleryVideos;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.uis.loading.DialogLoading;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;
import com.talnevo.videoextractor.utils.AdsUtils;
import com.talnevo.videoextractor.utils.Constants;
import com.talnevo.videoextractor.utils.MediaUtils;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.viewmodels.GalleryViewModel;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.talnevo.videoextractor.widgets.TextViewAnimation;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives onDialogDelete from DialogDeleteItem once the user confirms deleting the selected
 * items.
 */
public class FragmentGallery extends BaseFragment implements DialogDeleteItem.IDeleteDialogCallback {
    /**
     * Preferences key under which sortMode is stored, inside the file named by
     * Constants.SORT_SHARED_PREFERENCES.
     */
    private static final String SORT = "SortGallery";
    @BindView(R.id.ivBackGallery)
    ImageAnimClick ivBackGallery;
    @BindView(R.id.tvLabelTitle)
    TextView tvLabelTitle;
    @BindView(R.id.ivShareGallery)
    ImageAnimClick ivShareGallery;
    @BindView(R.id.ivDeleteGallery)
    ImageAnimClick ivDeleteGallery;
    @BindView(R.id.tvNoItemGallery)
    TextView tvNoItemGallery;
    @BindView(R.id.rvGallery)
    RecyclerView rvGallery;
    @BindView(R.id.fVideoGallery)
    FrameLayout fVideoGallery;
    @BindView(R.id.tvVideoGallery)
    TextView tvVideoGallery;
    @BindView(R.id.vLineVideoGallry)
    View vLineVideoGallry;
    @BindView(R.id.fAudioGallery)
    FrameLayout fAudioGallery;
    @BindView(R.id.tvAudioGallery)
    TextView tvAudioGallery;
    @BindView(R.id.vLineAudioGallery)
    View vLineAudioGallery;
    @BindView(R.id.tvSort)
    TextView tvSort;
    @BindView(R.id.bannerView)
    RelativeLayout bannerView;

    /**
     * Start, top, end and bottom padding of the back icon, captured once so returnDefaultMode can
     * undo the wider start padding set during audio multi-select.
     */
    int[] ivBackPadding;
    AdView adView;
    private DialogLoading dialogLoading;
    /**
     * Active tab; each LiveData observer only redraws when this matches its own media type, so an
     * update for the hidden tab leaves the screen alone.
     */
    private boolean isVideo = true;
    /**
     * Item counts from the latest update of each list; the sort button reads them to refuse
     * sorting an empty tab.
     */
    private int totalVideo = 0;
    private int totalAudio = 0;
    /**
     * Sort order: 0 small to large, 1 large to small, 2 new to old, 3 old to new, matching the
     * four rows of the sort sheet; 2 is also the default when nothing is stored.
     */
    private int sortMode = 2;
    private SharedPreferences sortPref;
    private BottomSheetDialog bottomSheetDialog;
    private GalleryViewModel mGalleryModel;
    /**
     * Stays null until the Audio tab is first opened; the audio tab click uses that null to choose
     * between a first load and a re-sort.
     */
    private MutableLiveData<ArrayList<Audio>> audioLive;
    /**
     * Time of the last accepted tap, shared by the back key and every header button, so a tap on
     * any of them blocks all the others for the next 200 or 500 ms.
     */
    private long mLastClickTime = 0;

    AdapterGalleryVideos mAdapterVideo;
    AdapterGalleryAudio mAdapterAudio;
    /**
     * Playback position in milliseconds, refreshed by the polling runnable, seek drags, pauses and
     * onStop, and used to resume at the same point.
     */
    long lastPositionAudio = 0;
    MediaPlayer mAudio;
    /**
     * Whether audio was playing when onPause ran; onResume restarts the player only when this is
     * true.
     */
    private boolean isPlayingAudio = false;
    /**
     * Polling pair: the runnable reposts itself every 100 ms while mAudio exists and is cancelled
     * in onPause.
     */
    Handler handleAudio;
    Runnable mAudioRunnable;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments
     * back.
     */
    public static FragmentGallery newInstance() {
        Bundle args = new Bundle();
        FragmentGallery fragment = new FragmentGallery();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_gallery;
    }

    @Override
    public void initView() {
        // The stored sort mode must be loaded before createBottomSheetSort and getData below,
        // because the sheet's check marks and the first video query both use sortMode.
        if (getActivity() != null) {
            sortPref = getActivity().getSharedPreferences(Constants.SORT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            sortMode = sortPref.getInt(SORT, 2);
        }
        // Read later through post rather than now; until that task runs, ivBackPadding stays null,
        // and both places that use it check for null first.
        ivBackGallery.post(() -> {
            ivBackPadding = new int[]{ivBackGallery.getPaddingStart(), ivBackGallery.getPaddingTop(), ivBackGallery.getPaddingEnd(), ivBackGallery.getPaddingBottom()};
        });

        // The player and loading dialog are only created when missing. onDestroyView sets mAudio
        // to null, so each new view gets a new player.
        if (mAudio == null)
            mAudio = new MediaPlayer();
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(getActivity());
            dialogLoading.setUpDialog();
            dialogLoading.setTitleDialog(getString(R.string.text_loading_video));
            // The dialog opened here is hidden by the video observer in getData once the first
            // list arrives.
            dialogLoading.showDialog();
        }
        createBottomSheetSort();
        getData();

        if (handleAudio == null)
            handleAudio = new Handler();
        // Each run clamps a negative position to 0 and hands both the formatted time and the raw
        // milliseconds to the audio adapter, then reposts itself. It stops rescheduling only once
        // mAudio is null, which happens after onDestroyView.
        if (mAudioRunnable == null)
            mAudioRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mAudio != null) {
                        lastPositionAudio = mAudio.getCurrentPosition();
                        if (lastPositionAudio < 0)
                            lastPositionAudio = 0;
                        if (mAdapterAudio != null)
                            mAdapterAudio.updateAudio(TimeUtils.formatTime(lastPositionAudio), (int) lastPositionAudio);
                        handleAudio.postDelayed(this, 100);
                    }
                }
            };
        // The returned banner is kept so the lifecycle methods can resume, pause and destroy it.
        adView = AdsUtils.INSTANCE.loadAdmobBannerTo(getContext(), bannerView, AdSize.BANNER);
    }

    /**
     * Gets the fragment-scoped view model and observes the video list for the current sort mode.
     * Each update while the video tab is active shows the empty message or builds a new adapter in
     * a four-column grid, replacing the previous adapter and whatever it held. The loading dialog
     * is hidden on every update, even when the audio tab is showing.
     */
    private void getData() {
        mGalleryModel = ViewModelProviders.of(this).get(GalleryViewModel.class);
        mGalleryModel.getAllVideos(sortMode).observe(this, videos -> {
            if (isVideo) {
                totalVideo = videos.size();
                if (totalVideo <= 0) {
                    rvGallery.setVisibility(View.GONE);
                    tvNoItemGallery.setVisibility(View.VISIBLE);
                    tvNoItemGallery.setText(getResources().getString(R.string.text_empty_video));
                } else {
                    rvGallery.setVisibility(View.VISIBLE);
                    tvNoItemGallery.setVisibility(View.GONE);

                    mAdapterVideo = new AdapterGalleryVideos(getActivity(), videos);
                    rvGallery.setHasFixedSize(true);
                    rvGallery.setLayoutManager(new GridLayoutManager(getActivity(), 4));
                    rvGallery.setAdapter(mAdapterVideo);
                    mAdapterVideo.setCallback(new AdapterGalleryVideos.IGalleryVideoAdapterCallback() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void isOnMultiSelect(int countSelected) {
                            // The first selection switches the header into multi-select mode,
                            // hiding sort and showing share and delete; later calls skip this
                            // block because tvSort is already gone.
                            if (tvSort.getVisibility() == View.VISIBLE) {
                                ivBackGallery.setImageResource(R.drawable.ic_select_all);
                                tvSort.setVisibility(View.GONE);
                                ivShareGallery.setVisibility(View.VISIBLE);
                                ivDeleteGallery.setVisibility(View.VISIBLE);
                            }
                            // Shows the all-selected icon when no item is left unselected,
                            // otherwise the select-all icon.
                            ivBackGallery.setImageResource(!mAdapterVideo.hasUnselectedItems() ? R.drawable.ic_all_clicked : R.drawable.ic_select_all);
                            tvLabelTitle.setText(countSelected + " Selected");
                        }

                        @Override
                        public void sendToFragment(Video video) {
                            // Passes the tapped video through setVideo and opens the preview with
                            // a "Video" flag set to true.
                            setVideo(video);
                            FragmentPreviewVideo fragmentPreviewVideo = FragmentPreviewVideo.newInstance();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("Video", true);
                            fragmentPreviewVideo.setArguments(bundle);
                            changeFragmentWithCheckFile(fragmentPreviewVideo, "PreviewVideo", null);
                        }
                    });
                }
            }
            if (dialogLoading != null)
                dialogLoading.hideDialog();
        });
    }

    /**
     * Called only on the first switch to the audio tab. It keeps the LiveData in audioLive so
     * later switches re-sort instead of observing again. Updates that arrive while the audio tab
     * is active rebuild a vertical list with a new adapter, and this observer stays tied to the
     * fragment's lifecycle alongside the video one.
     */
    private void setUpListAudio() {
        audioLive = mGalleryModel.getAllAudios(sortMode);
        audioLive.observe(this, audios -> {
            if (!isVideo) {
                totalAudio = audios.size();
                if (totalAudio <= 0) {
                    rvGallery.setVisibility(View.GONE);
                    tvNoItemGallery.setVisibility(View.VISIBLE);
                    tvNoItemGallery.setText(getResources().getString(R.string.text_empty_audio));
                } else {
                    rvGallery.setVisibility(View.VISIBLE);
                    tvNoItemGallery.setVisibility(View.GONE);
                    mAdapterAudio = new AdapterGalleryAudio(getActivity(), audios);
                    rvGallery.setHasFixedSize(true);
                    rvGallery.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
                    rvGallery.setAdapter(mAdapterAudio);
                    mAdapterAudio.setCallback(new AdapterGalleryAudio.IAudioGallryCallback() {
                        @Override
                        public void onDragSeekbar(int seek) {
                            if (mAudio != null) {
                                // Storing the dragged position means a later resume after a pause
                                // starts from that point.
                                lastPositionAudio = seek;
                                mAudio.seekTo(seek);
                            }
                        }

                        @Override
                        public void onItemClick(boolean isPlaying, String pathAudio) {
                            // When isPlaying is false, the tapped row is not the current track:
                            // the player is reset, given the new path and set to loop, and it
                            // starts only after asynchronous preparation finishes. When isPlaying
                            // is true, the tap toggles pause and resume on the track already
                            // loaded.
                            if (!isPlaying) {
                                try {
                                    if (mAudio != null) {
                                        if (mAudio.isPlaying())
                                            mAudio.stop();
                                        mAudio.reset();
                                        lastPositionAudio = 0;
                                        mAudio.setDataSource(pathAudio);
                                        mAudio.setLooping(true);
                                        mAudio.setOnPreparedListener(MediaPlayer::start);
                                        mAudio.prepareAsync();
                                        mAdapterAudio.setPlaying(true);
                                    }
                                } catch (IOException ignored) {
                                }
                                // Removing the runnable before posting it keeps exactly one
                                // polling loop running, however many rows are tapped.
                                if (mAudioRunnable != null) {
                                    handleAudio.removeCallbacks(mAudioRunnable);
                                    handleAudio.post(mAudioRunnable);
                                }
                            } else {
                                if (mAudio != null) {
                                    if (mAudio.isPlaying()) {
                                        mAudio.pause();
                                        // Saving the position at pause lets the resume branch seek
                                        // back to it.
                                        lastPositionAudio = mAudio.getCurrentPosition();
                                        mAdapterAudio.setPlaying(false);
                                    } else {
                                        // Resumes and then seeks to the saved position, which may
                                        // be a point set by dragging the seek bar while paused.
                                        mAudio.start();
                                        mAudio.seekTo((int) lastPositionAudio);
                                        mAdapterAudio.setPlaying(true);
                                    }
                                }
                            }
                        }

                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onModeMultiSelect(int selectCount) {
                            // Negative counts are clamped so the title never shows a number below
                            // zero.
                            if (selectCount < 0)
                                selectCount = 0;
                            if (tvSort.getVisibility() == View.VISIBLE) {
                                ivBackGallery.setImageResource(R.drawable.ic_select_all);
                                tvSort.setVisibility(View.GONE);
                                ivShareGallery.setVisibility(View.VISIBLE);
                                ivDeleteGallery.setVisibility(View.VISIBLE);
                            }
                            // Any selection change stops and resets the player, so a track must be
                            // tapped again to play, and it then starts from 0.
                            if (mAudio != null) {
                                mAudio.stop();
                                mAudio.reset();
                                lastPositionAudio = 0;
                            }
                            ivBackGallery.setImageResource(!mAdapterAudio.hasUnselectedItems() ? R.drawable.ic_all_clicked : R.drawable.ic_select_all);
                            // Triples the back icon's start padding; the comparison holds only
                            // when the saved start padding is positive, so a zero padding is left
                            // as is. Example: a start padding of 8 becomes 24, and
                            // returnDefaultMode restores 8. Because the saved array never changes,
                            // repeated calls keep it at 24 rather than growing.
                            if (ivBackPadding != null && ivBackPadding[0] < ivBackPadding[0] * 3) {
                                ivBackGallery.setPadding(ivBackPadding[0] * 3, ivBackPadding[1], ivBackPadding[2], ivBackPadding[3]);
                            }
                            tvLabelTitle.setText(selectCount + " " + getString(R.string.text_number_selected));
                        }
                    });
                }

            }
            if (dialogLoading != null)
                dialogLoading.hideDialog();
        });
    }

    /**
     * Builds the sort sheet once per initView. Each row gets a check mark when it matches the mode
     * loaded from preferences, and on tap it passes its index, 0 to 3, to setTickItemDialogSort.
     */
    private void createBottomSheetSort() {
        if (getActivity() != null) {
            bottomSheetDialog = new BottomSheetDialog(getActivity());
            @SuppressLint("InflateParams") View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sort_item, null);
            bottomSheetDialog.setContentView(view);
            TextViewAnimation tvSmallToLarge = view.findViewById(R.id.tvSortSmalltoLarge);
            TextViewAnimation tvLargeToSmall = view.findViewById(R.id.tvSortLargeToSmall);
            TextViewAnimation tvNewToOld = view.findViewById(R.id.tvSortNewToOld);
            TextViewAnimation tvOldToNew = view.findViewById(R.id.tvSortOldToNew);
            tvSmallToLarge.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortMode == 0 ? R.drawable.ic_check : 0, 0);
            tvLargeToSmall.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortMode == 1 ? R.drawable.ic_check : 0, 0);
            tvNewToOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortMode == 2 ? R.drawable.ic_check : 0, 0);
            tvOldToNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortMode == 3 ? R.drawable.ic_check : 0, 0);
            tvSmallToLarge.setOnClickListener(v -> setTickItemDialogSort(tvSmallToLarge, tvLargeToSmall, tvNewToOld, tvOldToNew, 0));
            tvLargeToSmall.setOnClickListener(v -> setTickItemDialogSort(tvSmallToLarge, tvLargeToSmall, tvNewToOld, tvOldToNew, 1));
            tvNewToOld.setOnClickListener(v -> setTickItemDialogSort(tvSmallToLarge, tvLargeToSmall, tvNewToOld, tvOldToNew, 2));
            tvOldToNew.setOnClickListener(v -> setTickItemDialogSort(tvSmallToLarge, tvLargeToSmall, tvNewToOld, tvOldToNew, 3));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void addEvents() {
        // Back key tied to this fragment's lifecycle: in multi-select mode it only leaves that
        // mode; otherwise it goes to the home fragment.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 200) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                if (ivShareGallery.getVisibility() == View.VISIBLE) {
                    returnDefaultMode();
                } else {
                    returnHomeFragment();
                }
            }
        });

        ivBackGallery.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 200) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            // In multi-select mode the back icon acts on the tab whose underline is visible, and
            // the title and icon follow the count and selection state the adapter reports.
            if (ivShareGallery.getVisibility() == View.VISIBLE) {
                if (mAdapterVideo != null && vLineVideoGallry.getVisibility() == View.VISIBLE) {
                    int selectCount = mAdapterVideo.setSelectAll();
                    tvLabelTitle.setText(selectCount + " Selected");
                    ivBackGallery.setImageResource(!mAdapterVideo.hasUnselectedItems() ? R.drawable.ic_all_clicked : R.drawable.ic_select_all);
                } else if (mAdapterAudio != null && vLineAudioGallery.getVisibility() == View.VISIBLE) {
                    int selectCount = mAdapterAudio.setSelectAll();
                    tvLabelTitle.setText(selectCount + " Selected");
                    ivBackGallery.setImageResource(!mAdapterAudio.hasUnselectedItems() ? R.drawable.ic_all_clicked : R.drawable.ic_select_all);
                }
            } else {
                // Outside multi-select mode the icon leaves the screen: the position is saved,
                // audio is stopped and both adapters leave selection mode before switching to the
                // home fragment.
                if (mAudio != null) {
                    lastPositionAudio = mAudio.getCurrentPosition();
                    mAudio.stop();
                }
                if (mAdapterVideo != null)
                    mAdapterVideo.disableMode();
                if (mAdapterAudio != null)
                    mAdapterAudio.disableMode();
                returnHomeFragment();
            }

        });
        tvSort.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            // Sorting pauses playback first and records the position, so the list can be reloaded
            // without audio running underneath.
            if (mAudio != null) {
                lastPositionAudio = mAudio.getCurrentPosition();
                if (mAudio.isPlaying()) {
                    isPlayingAudio = false;
                    mAudio.pause();
                }
            }
            if (mAdapterAudio != null)
                mAdapterAudio.disableMode();
            // When the active tab is empty, it shows an error in place of the empty text instead
            // of opening the sheet; totalVideo and totalAudio come from the last observer update.
            if ((vLineVideoGallry.getVisibility() == View.VISIBLE && totalVideo <= 0) || (vLineAudioGallery.getVisibility() == View.VISIBLE && totalAudio <= 0)) {
                tvNoItemGallery.setText(getString(R.string.err_sort_no_item));
            } else {
                if (bottomSheetDialog != null)
                    bottomSheetDialog.show();
            }
        });

        // Tapping the tab that is already active does nothing. Switching to videos stops and
        // resets the player and leaves audio selection mode before reloading.
        fVideoGallery.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 200) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (vLineVideoGallry.getVisibility() == View.VISIBLE) return;
            if (mAudio != null) {
                mAudio.stop();
                mAudio.reset();
            }
            if (mAdapterAudio != null)
                mAdapterAudio.disableMode();
            if (ivShareGallery.getVisibility() == View.VISIBLE && vLineVideoGallry.getVisibility() == View.INVISIBLE) {
                if (mAdapterAudio != null)
                    mAdapterAudio.disableMode();
                ivBackGallery.setImageResource(R.drawable.ic_back);
                tvLabelTitle.setText(getString(R.string.text_my_collection));
                tvSort.setVisibility(View.VISIBLE);
                ivShareGallery.setVisibility(View.GONE);
                ivDeleteGallery.setVisibility(View.GONE);
            }
            // isVideo must change before sortGallery, which passes it to the view model and picks
            // the loading title from it.
            isVideo = true;
            tvVideoGallery.setTextColor(getResources().getColor(R.color.colorAccent));
            tvAudioGallery.setTextColor(getResources().getColor(R.color.color_gray_54));
            vLineVideoGallry.setVisibility(View.VISIBLE);
            vLineAudioGallery.setVisibility(View.INVISIBLE);
            sortGallery();
        });

        // Switching to audio leaves video selection mode and moves the underline, then either
        // loads the audio list or re-sorts it.
        fAudioGallery.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 200) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (vLineAudioGallery.getVisibility() == View.VISIBLE) return;
            if (ivShareGallery.getVisibility() == View.VISIBLE && vLineAudioGallery.getVisibility() == View.INVISIBLE) {
                if (mAdapterVideo != null)
                    mAdapterVideo.disableMode();
                ivBackGallery.setImageResource(R.drawable.ic_back);
                tvLabelTitle.setText(getString(R.string.text_my_collection));
                tvSort.setVisibility(View.VISIBLE);
                ivShareGallery.setVisibility(View.GONE);
                ivDeleteGallery.setVisibility(View.GONE);
            }
            isVideo = false;
            tvVideoGallery.setTextColor(getResources().getColor(R.color.color_gray_54));
            tvAudioGallery.setTextColor(getResources().getColor(R.color.colorAccent));
            vLineVideoGallry.setVisibility(View.INVISIBLE);
            vLineAudioGallery.setVisibility(View.VISIBLE);

            // A null audioLive means the audio list has never been observed, so the first visit
            // loads it behind a loading dialog; later visits only re-sort.
            if (audioLive == null) {
                if (dialogLoading != null) {
                    dialogLoading.setTitleDialog(getString(R.string.text_loading_audio));
                    dialogLoading.showDialog();
                }
                setUpListAudio();
            } else
                sortGallery();
        });

        ivShareGallery.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getActivity() != null) {
                ArrayList<Uri> listUri = new ArrayList<>();
                String type = null;
                // Builds one URI for each path selected in the active tab's adapter, taking the
                // MIME type from the first path only.
                if (isVideo) {
                    if (mAdapterVideo != null) {
                        for (String path : mAdapterVideo.getListSelected()) {
                            if (type == null) type = MediaUtils.getTypeFromFile(path);
                            listUri.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path)) : Uri.parse("file://" + new File(path).getAbsolutePath()));
                        }
                    }
                } else {
                    if (mAdapterAudio != null) {
                        for (String path : mAdapterAudio.getListSelected()) {
                            if (type == null) type = MediaUtils.getTypeFromFile(path);
                            listUri.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(path)) : Uri.parse("file://" + new File(path).getAbsolutePath()));
                        }
                    }
                }
                if (listUri.size() > 0)
                    ShareItem.shareMultiples(getActivity(), listUri, type == null ? "*/*" : type);
            }
        });

        // Opens the confirmation dialog only when the active tab has at least one selected item;
        // the deletion itself happens in onDialogDelete.
        ivDeleteGallery.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) return;
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getActivity() != null) {
                int numberItem = 0;
                if (isVideo) {
                    if (mAdapterVideo != null) {
                        numberItem = mAdapterVideo.getListSelected().size();
                    }
                } else {
                    if (mAdapterAudio != null) {
                        numberItem = mAdapterAudio.getListSelected().size();
                    }
                }
                if (numberItem > 0) {
                    DialogDeleteItem dialog = DialogDeleteItem.newInstance();
                    dialog.setCallback(this);
                    dialog.show(getActivity().getSupportFragmentManager(), "Delete");
                }
            }
        });
    }

    /**
     * Saves sortMode to preferences and asks the view model to sort the active media type, showing
     * the loading dialog that the list observers later hide. Nothing happens while the view model
     * is not yet created. A mode outside 0 to 3 is still saved and still shows the dialog, but
     * calls no sort method.
     */
    private void sortGallery() {
        if (mGalleryModel != null) {
            if (dialogLoading != null) {
                dialogLoading.setTitleDialog(getString(isVideo ? R.string.text_loading_video : R.string.text_loading_audio));
                dialogLoading.showDialog();
            }
            sortPref.edit().putInt(SORT, sortMode).apply();
            switch (sortMode) {
                case 0:
                    mGalleryModel.sortSmalltoLarge(isVideo);
                    break;
                case 1:
                    mGalleryModel.sortLargeToSmall(isVideo);
                    break;
                case 2:
                    mGalleryModel.sortNewToOld(isVideo);
                    break;
                case 3:
                    mGalleryModel.sortOldToNew(isVideo);
                    break;
            }
        }
    }

    /**
     * Switches only while attached to an activity.
     */
    private void returnHomeFragment() {
        if (getActivity() != null)
            changeFragment(FragmentHome.newInstance(), "HomeVideo", null);
    }

    /**
     * Moves the check mark to the chosen row, stores the new mode, applies it through sortGallery
     * and closes the sheet; choosing the row already checked still re-sorts.
     */
    private void setTickItemDialogSort(TextView tvSmallToLarge, TextView tvLargeToSmall, TextView tvNewToOld, TextView tvOldToNew, int newSortMode) {
        tvSmallToLarge.setCompoundDrawablesWithIntrinsicBounds(0, 0, newSortMode == 0 ? R.drawable.ic_check : 0, 0);
        tvLargeToSmall.setCompoundDrawablesWithIntrinsicBounds(0, 0, newSortMode == 1 ? R.drawable.ic_check : 0, 0);
        tvNewToOld.setCompoundDrawablesWithIntrinsicBounds(0, 0, newSortMode == 2 ? R.drawable.ic_check : 0, 0);
        tvOldToNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, newSortMode == 3 ? R.drawable.ic_check : 0, 0);
        sortMode = newSortMode;
        sortGallery();
        bottomSheetDialog.dismiss();
    }

    /**
     * When isCall is true and a player exists, pauses any playing audio and leaves multi-select
     * mode; a false value changes nothing here.
     */
    @Override
    protected void isCallingOrAlarm(boolean isCall) {
        if (mAudio != null) {
            if (isCall) {
                if (mAudio.isPlaying()) mAudio.pause();
                returnDefaultMode();
            }
        }
    }

    /**
     * Deletes every path selected in the active tab's adapter, then re-sorts to refresh the list.
     * returnDefaultMode runs last, after the loops have read the selected paths, and it runs even
     * when no activity is attached.
     */
    @Override
    public void onDialogDelete() {
        if (getActivity() != null) {
            if (isVideo) {
                if (mAdapterVideo != null) {
                    for (String path : mAdapterVideo.getListSelected()) {
                        DeleteItem.deleteItems(getActivity(), new File(path));
                    }
                }
            } else {
                if (mAdapterAudio != null) {
                    for (String path : mAdapterAudio.getListSelected()) {
                        DeleteItem.deleteItems(getActivity(), new File(path));
                    }
                }
            }
            sortGallery();
        }
        returnDefaultMode();
    }

    /**
     * Leaves multi-select mode on both adapters and restores the normal header: back icon, saved
     * padding, collection title and sort button. Hiding ivShareGallery is what the back key and
     * back icon read as leaving selection.
     */
    private void returnDefaultMode() {
        if (mAdapterVideo != null)
            mAdapterVideo.disableMode();
        if (mAdapterAudio != null)
            mAdapterAudio.disableMode();
        ivBackGallery.setImageResource(R.drawable.ic_back);
        if (ivBackPadding != null) {
            ivBackGallery.setPadding(ivBackPadding[0], ivBackPadding[1], ivBackPadding[2], ivBackPadding[3]);
        }
        tvLabelTitle.setText(getString(R.string.text_my_collection));
        tvSort.setVisibility(View.VISIBLE);
        ivShareGallery.setVisibility(View.GONE);
        ivDeleteGallery.setVisibility(View.GONE);
    }

    /**
     * Restarts the position polling that onPause cancelled. If audio was playing at pause time, it
     * seeks to the position saved in onStop and resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAudioRunnable != null) {
            handleAudio.removeCallbacks(mAudioRunnable);
            handleAudio.post(mAudioRunnable);
        }
        if (mAudio != null && isPlayingAudio) {
            mAudio.seekTo((int) lastPositionAudio);
            mAudio.start();
        }
        if (adView != null) {
            adView.resume();
        }
    }

    // True when a listed audio file is missing or the audio folder holds a different number of files.
    private boolean isAudioListOutdated() {
        boolean isOutdated = false;

        // Precondition: mAdapterAudio must be non-null, which onStart checks before posting this
        // check.
        for (Audio audio : mAdapterAudio.getItem()) {
            if (!new File(audio.getPath()).exists()) {
                isOutdated = true;
                break;
            }
        }
        // Example: five rows and six files in the audio folder give true. A folder that is
        // missing, unreadable or empty skips the count check, because listFiles then returns null
        // or an empty array.
        File[] fileArray = new File(PathUtils.getPathAudio()).listFiles();
        if (fileArray != null && fileArray.length > 0 && fileArray.length != mAdapterAudio.getItem().size())
            isOutdated = true;
        return isOutdated;
    }

    /**
     * When the audio tab is showing rows, checks in a posted task whether files changed while
     * away. If they did and the fragment is visible, it pauses audio, leaves selection mode and
     * re-sorts to reload the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (vLineAudioGallery.getVisibility() == View.VISIBLE && mAdapterAudio != null && mAdapterAudio.getItemCount() > 0) {
            new Handler().post(() -> {
                if (isAudioListOutdated() && isVisible()) {
                    if (mAudio != null) {
                        if (mAudio.isPlaying())
                            mAudio.pause();
                    }
                    if (mAdapterAudio.getMode()) {
                        mAdapterAudio.disableMode();
                        ivBackGallery.setImageResource(R.drawable.ic_back);
                        tvLabelTitle.setText(getString(R.string.text_my_collection));
                        tvSort.setVisibility(View.VISIBLE);
                        ivShareGallery.setVisibility(View.GONE);
                        ivDeleteGallery.setVisibility(View.GONE);
                    }
                    sortGallery();
                }
            });
        }
    }

    /**
     * Saves the position before pausing so onResume can seek back to it.
     */
    @Override
    public void onStop() {
        if (mAudio != null) {
            lastPositionAudio = mAudio.getCurrentPosition();
            if (mAudio.isPlaying()) mAudio.pause();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        if (mAudio != null) {
            // Recorded here, before onStop pauses the player, so the flag reflects whether audio
            // was really playing when the fragment left the foreground.
            isPlayingAudio = mAudio.isPlaying();
        }
        if (mAudioRunnable != null)
            handleAudio.removeCallbacks(mAudioRunnable);
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Hides the loading dialog, then stops, releases and nulls the player. That ends the polling
     * runnable on its next run and makes initView create a new player for the next view.
     */
    @Override
    public void onDestroyView() {
        if (dialogLoading != null) {
            if (dialogLoading.isShowingDialog())
                dialogLoading.hideDialog();
        }
        if (mAudio != null) {
            mAudio.stop();
            mAudio.release();
            mAudio = null;
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }
}

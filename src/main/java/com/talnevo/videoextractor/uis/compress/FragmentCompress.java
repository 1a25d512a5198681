/*
 * Shows a video-compression screen that previews the chosen video in an ExoPlayer and lets the
 * user pick an output scale and quality preset, or custom resolution and bitrate percentages on
 * two seek bars when a purchase status is stored. It also shows an estimated output size. showData
 * loads the Video from the arguments or getVideo() and seeds the labels, and the two bottom-sheet
 * dialogs are then built from it. Every later selection goes through showInfoPreview, which
 * recomputes the estimate from the visible widgets. Pressing compress turns the widget state into
 * an ffmpeg-style argument list and passes it to FragmentLoading. The player is created in
 * onStart, paused in onPause and released in onStop, with its position and play state kept in
 * fields between those calls.
 */
package com.talnevo.videoextractor.uis.compress;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.models.Quality;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.bill.DialogActivity;
import com.talnevo.videoextractor.uis.compress.adapters.AdapterDialogResolution;
import com.talnevo.videoextractor.uis.loading.FragmentLoading;
import com.talnevo.videoextractor.uis.menu_option.FragmentOptionCompress;
import com.talnevo.videoextractor.utils.Constants;
import com.talnevo.videoextractor.utils.DimensUtils;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.utils.SizeUtils;
import com.talnevo.videoextractor.utils.ToastUtils;
import com.talnevo.videoextractor.widgets.ConstraintLayoutAnimation;
import com.talnevo.videoextractor.widgets.FrameLayoutAnimation;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.talnevo.videoextractor.widgets.TextViewAnimation;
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
import com.google.android.exoplayer2.upstream.DataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FragmentCompress extends BaseFragment {
    /**
     * Quality labels compared case-insensitively with the text of tvQualityCompress. getQuality
     * returns one of them, and both the Low Quality size reduction and the encoder preset choice
     * match against sLowQuality.
     */
    private static String sHighQuality = "High quality";
    private static String sLowQuality = "Low Quality";
    @BindView(R.id.ivBackCompressVideo)
    ImageAnimClick ivBackCompressVideo;
    @BindView(R.id.tvCompressVideo)
    TextView tvCompressVideo;
    @BindView(R.id.videoViewCompress)
    PlayerView videoViewCompress;
    @BindView(R.id.tvResolution)
    TextView tvResolution;
    @BindView(R.id.switchMuteAudioCompress)
    SwitchCompat switchMuteAudioCompress;
    @BindView(R.id.layoutVideoViewCompress)
    ConstraintLayout layoutVideoViewCompress;
    @BindView(R.id.ivConvertCompressVideo)
    ImageView ivConvertCompressVideo;
    @BindView(R.id.tvSizeVideoCompressVideo)
    TextView tvSizeVideoCompressVideo;
    @BindView(R.id.layoutResolution)
    ConstraintLayoutAnimation layoutResolution;
    @BindView(R.id.layoutQuality)
    FrameLayoutAnimation layoutQuality;
    @BindView(R.id.tvDurationCompressVideo)
    TextView tvDurationCompressVideo;
    @BindView(R.id.tvQualityCompress)
    TextView tvQualityCompress;
    @BindView(R.id.tvCurrentBitrateCompress)
    TextView tvCurrentBitrateCompress;
    @BindView(R.id.tvBitrateCompress)
    TextView tvBitrateCompress;
    @BindView(R.id.sbVideoResolutionCompress)
    SeekBar sbVideoResolutionCompress;
    @BindView(R.id.sbBitrateCompress)
    SeekBar sbBitrateCompress;
    @BindView(R.id.tvIconResolution)
    TextView tvIconResolution;
    @BindView(R.id.tvVideoResolutionCompress)
    TextView tvVideoResolutionCompress;
    @BindView(R.id.layoutCustomQualityCompress)
    ConstraintLayout layoutCustomQualityCompress;
    private ToastUtils toast;
    /**
     * Shared by every throttled handler in addEvents. A tap on any guarded control therefore
     * blocks the others for 1000 ms, or 500 ms when the quality layout is the one tapped next.
     */
    private long mLastClickTime = 0;
    /**
     * Index into mVideo.getListPercentResolution() of the last chosen row. showInfoPreview
     * re-reads the same list at this index, and the index is 0 until the user picks a row.
     */
    private int lastPosition = 0;
    private BottomSheetDialog dialogResolution;
    private BottomSheetDialog dialogQuality;
    private Video mVideo;
    private SimpleExoPlayer player;
    /**
     * Playback snapshot. releasePlayer saves position, window and playWhenReady for
     * initializePlayer, while onPause and isCallingOrAlarm save the position and isPlaying for
     * onResume and the resume branch of isCallingOrAlarm.
     */
    private long playbackPosition;
    private int currentWindow;
    private boolean playWhenReady = true;
    private boolean isPlaying = true;
    /**
     * Volume read right after prepare in initializePlayer and restored when un-muting. It stays 0
     * until a player has been prepared.
     */
    private float currentVolume = 0f;
    /**
     * Set only by the mute switch while a player exists. It also takes 13.6% off the size estimate
     * in showInfoPreview.
     */
    private boolean isMute = false;
    /**
     * Last custom seek-bar percents and labels, reapplied by showData whenever initView runs again
     * on this same instance.
     */
    private int sProgressResolution = 100;
    private int sProgressBitrate = 100;
    private String sQuality = "";
    private String sCurrentBitrate = "";
    /**
     * Source bitrate, scaled by the resolution seek bar once the user moves it. It feeds both
     * bitrate labels and decides whether actionCompressVideo adds a -b:v option.
     */
    private int bitrate = 0;
    private int widthVideo, heightVideo;
    /**
     * Row last chosen in the resolution sheet. showData uses it to restore the percent label and
     * the badge.
     */
    private Quality sQualityModel;
    /**
     * Purchase status read from PrefHelper in onResume. An empty value or NOT_BILLING makes the
     * Custom option open DialogActivity instead.
     */
    String payStatus;

    /**
     * Only STATE_ENDED is acted on. Seeking back to 0 while playWhenReady is still set makes the
     * preview replay from the start.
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
            switch (playbackState) {
                case Player.STATE_ENDED: //call as replay video
                    player.seekTo(0);
                    break;
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

    };

    /**
     * With this empty Bundle, showData finds no KEY_VIDEO entry and falls back to getVideo().
     */
    public static FragmentCompress newInstance() {
        Bundle bundle = new Bundle();
        FragmentCompress compressVideoFragment = new FragmentCompress();
        compressVideoFragment.setArguments(bundle);
        return compressVideoFragment;
    }

    /**
     * Order matters here. showData must fill mVideo before the two sheets are built, because both
     * builders read mVideo and are skipped entirely while it is null.
     */
    @Override
    public void initView() {
        toast = ToastUtils.getInstance();
        if (getActivity() != null) {
            int[] sizeDevice = DimensUtils.getSizeDevice(getActivity());
            // Applies only when both sizes are positive and the first is at least the second, e.g.
            // 2340 and 1080. The preview box then takes 60% of the parent height; otherwise the
            // layout's own value stays.
            if (sizeDevice[0] > 0 && sizeDevice[1] > 0 && sizeDevice[0] >= sizeDevice[1]) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) layoutVideoViewCompress.getLayoutParams();
                layoutParams.matchConstraintPercentHeight = 0.6f;
                layoutVideoViewCompress.setLayoutParams(layoutParams);
            }
        }
        //set info custom quality
        try {
            showData();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // State lists are matched in order. The checked entry takes the accent colour, and the
        // empty array after it catches every other state, so it must stay last.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        ResourcesCompat.getColor(getResources(), R.color.colorAccent, null), //checked
                        ResourcesCompat.getColor(getResources(), R.color.color_white, null),  //unchecked

                }
        );
        switchMuteAudioCompress.setTrackTintList(colorStateList);
        if (mVideo != null) {
            createBottomDialogQuality();
            createBottomDialogResolution();
        }
    }

    /**
     * Builds the resolution sheet but does not show it; layoutResolution's click handler does
     * that. Choosing a row stores its index and model, updates the percent label and badge,
     * refreshes the estimate and closes the sheet.
     */
    private void createBottomDialogResolution() {
        if (getActivity() != null) {
            dialogResolution = new BottomSheetDialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_resolution, null);
            dialogResolution.setContentView(view);
            try {
                ArrayList<Quality> listPercentResolution = mVideo.getListPercentResolution();
                ListView lvResolution = view.findViewById(R.id.lvResolution);
                AdapterDialogResolution adapterDialogResolution = new AdapterDialogResolution(listPercentResolution, getActivity());
                lvResolution.setAdapter(adapterDialogResolution);
                // lastPosition is set before showInfoPreview runs, because that method looks the
                // row up again by this index.
                lvResolution.setOnItemClickListener((parent, view1, position, id) -> {
                    lastPosition = position;
                    Quality quality = listPercentResolution.get(lastPosition);
                    sQualityModel = quality;
                    tvResolution.setText(quality.getFormatPercent());
                    tvIconResolution.setVisibility(quality.showIcon() ? View.VISIBLE : View.INVISIBLE);
                    setBackgroundIconQuality(getResolutionDefault(quality.getHeight()));
                    showInfoPreview();
                    dialogResolution.dismiss();
                });
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds both info lines from the current widgets, so it can be called after any change. The
     * upper line shows source dimensions and size. The lower line shows the estimated output:
     * preset mode (custom layout GONE) uses the chosen row's percent, and custom mode uses the two
     * seek bars.
     */
    @SuppressLint("SetTextI18n")
    private void showInfoPreview() {
        ivConvertCompressVideo.setVisibility(View.VISIBLE);

        if (mVideo != null) {
            tvSizeVideoCompressVideo.setText(widthVideo + "x" + heightVideo + " (" + mVideo.getFormatSize() + ")");
            //get size of video format
            if (layoutCustomQualityCompress.getVisibility() == View.GONE) {
                try {
                    Quality quality = mVideo.getListPercentResolution().get(lastPosition);
                    //check percent resolution to calculate size after compressed with quality
                    double sizePercent = mVideo.getSizeVideo() * quality.getPercent() / 100.0;
                    //size default after compressed
                    double defaultPercent = 13.6;
                    // Example: a 100 MB source at a 50% row gives sizePercent 50 MB, and removing
                    // 13.6% leaves 43.2 MB. Low Quality then removes another 13.6%, leaving about
                    // 37.3 MB.
                    double defaultSize = sizePercent - sizePercent * defaultPercent / 100;
                    //check quality to calculate size after compressed with quality
                    if (tvQualityCompress.getText().toString().equalsIgnoreCase(sLowQuality)) {
                        defaultSize = defaultSize - defaultSize * defaultPercent / 100;
                    }
                    //check current video size
                    if (tvResolution.getText().toString().trim().equals("100%") && tvQualityCompress.getText().toString().equals(getQuality(widthVideo, heightVideo))) {
                        defaultSize = mVideo.getSizeVideo() * quality.getPercent() / 100.0;
                    }
                    //check audio video mute
                    defaultSize = isMute ? (defaultSize - (defaultSize * defaultPercent / 100)) : defaultSize;
                    tvDurationCompressVideo.setText(quality.getFormatResolution() + " (" + SizeUtils.formatSize((long) defaultSize) + ")");
                } catch (ArithmeticException e) {
                    e.printStackTrace();
                }
            } else {
                //custom setting with seekbar
                int resolutionPercent = sbVideoResolutionCompress.getProgress() < 5 ? 5 : sbVideoResolutionCompress.getProgress();
                int bitrateProgress = sbBitrateCompress.getProgress() < 5 ? 5 : sbBitrateCompress.getProgress();
                double sizeSeek = mVideo.getSizeVideo() * (resolutionPercent / 100.0);
                double defaultPercent = 13.6;
                double defaultSize = sizeSeek - sizeSeek * defaultPercent / 100;
                // The bitrate bar scales the size linearly from 64.59% at the 5% floor up to 100%
                // at full. Example: 100 MB at 50% resolution and 50% bitrate gives 50, then 43.2,
                // then 43.2 × 81.365% ≈ 35.1 MB.
                defaultSize = defaultSize * (62.73 + 37.27 * bitrateProgress / 100) / 100;
                //check current video size
                defaultSize = resolutionPercent == 100 && bitrateProgress == 100 ? mVideo.getSizeVideo() : defaultSize;
                //check audio video mute
                defaultSize = isMute ? (defaultSize - (defaultSize * defaultPercent / 100)) : defaultSize;
                // Preview dimensions use integer division, e.g. 1920x1080 at 33% gives 633x356.
                String sInfo = widthVideo * resolutionPercent / 100 + "x" + heightVideo * resolutionPercent / 100 + " (" + SizeUtils.formatSize((long) defaultSize) + ")";
                tvDurationCompressVideo.setText(sInfo);
            }
        }
    }

    /**
     * Builds the quality sheet and ticks the option matching tvQualityCompress at build time.
     * After that, each handler moves the tick itself, copies the label into sQuality for showData,
     * and switches between the preset resolution row and the custom seek-bar layout.
     */
    private void createBottomDialogQuality() {
        if (getActivity() != null) {
            //show dialog select quality of video
            dialogQuality = new BottomSheetDialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_quality,
                    null);
            dialogQuality.setContentView(view);
            TextViewAnimation tvHight = view.findViewById(R.id.tvHightQuality);
            TextViewAnimation tvLow = view.findViewById(R.id.tvLowQuality);
            TextViewAnimation tvCustom = view.findViewById(R.id.tvCustomQuality);
            if (tvQualityCompress.getText().toString().equalsIgnoreCase(sHighQuality)) {
                tvHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            } else if (tvQualityCompress.getText().toString().equalsIgnoreCase(sLowQuality)) {
                tvLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            } else if (tvQualityCompress.getText().toString().equalsIgnoreCase("Custom")) {
                tvCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            }
            // High is accepted only when getQuality rates the source itself as High; otherwise a
            // toast is shown. In both cases sQuality is reassigned from the label and the sheet
            // closes.
            tvHight.setOnClickListener(v -> {
                if (mVideo != null) {
                    String sCurrentQuality = getQuality(mVideo.getWidthVideo(), mVideo.getHeightVideo());
                    if (sCurrentQuality.equalsIgnoreCase(sHighQuality)) {
                        tvQualityCompress.setText(getResources().getString(R.string.text_high_quality));
                        showInfoPreview();
                        tvHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                        tvLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        layoutResolution.setVisibility(View.VISIBLE);
                        layoutCustomQualityCompress.setVisibility(View.GONE);
                        showInfoPreview();
                    } else {
                        toast.showToast(getActivity(), getResources().getString(R.string.err_change_quality));
                    }
                }
                sQuality = tvQualityCompress.getText().toString();
                dialogQuality.dismiss();
            });
            // Low is always accepted and returns to preset mode, so the estimate then comes from
            // the chosen resolution row again.
            tvLow.setOnClickListener(v -> {
                tvQualityCompress.setText(getResources().getString(R.string.text_low_quality));
                tvHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                tvCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                layoutResolution.setVisibility(View.VISIBLE);
                layoutCustomQualityCompress.setVisibility(View.GONE);
                showInfoPreview();
                sQuality = tvQualityCompress.getText().toString();
                dialogQuality.dismiss();
            });
            // Custom depends on payStatus, which is set in onResume, so onResume must have run
            // before this tap. An empty or NOT_BILLING status opens DialogActivity and leaves the
            // label, layouts and sheet unchanged.
            tvCustom.setOnClickListener(v -> {
                if (payStatus.equals("") || payStatus.equals(PrefHelper.Companion.getNOT_BILLING())) {
                    startActivity(new Intent(getContext(), DialogActivity.class));
                } else {
                    tvQualityCompress.setText(getResources().getString(R.string.text_custom_quality));
                    tvHight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvLow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    layoutResolution.setVisibility(View.GONE);
                    layoutCustomQualityCompress.setVisibility(View.VISIBLE);
                    sQuality = tvQualityCompress.getText().toString();
                    showInfoPreview();
                    dialogQuality.dismiss();
                }
            });
        }
    }

    /**
     * Loads mVideo and seeds every label from it plus the saved fields, so a rebuilt view shows
     * the earlier choices. If the restored label is Custom, the custom layout is shown and the
     * estimate computed at once. Otherwise tvDurationCompressVideo keeps the duration until a
     * selection calls showInfoPreview.
     */
    @SuppressLint("SetTextI18n")
    private void showData() {
        if (getArguments() != null) {
            // A missing KEY_VIDEO entry yields null, which triggers the getVideo() fallback below.
            mVideo = (Video) getArguments().getSerializable(Constants.KEY_VIDEO);
            if (mVideo == null) {
                if (getVideo() != null) {
                    mVideo = getVideo();
                }
            }
        }
        if (mVideo != null) {
            try {
                widthVideo = mVideo.getWidthVideo();
                heightVideo = mVideo.getHeightVideo();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            tvSizeVideoCompressVideo.setText(mVideo.getFormatSize());
            tvDurationCompressVideo.setText(mVideo.getFormatDurationVideo());
            int width = mVideo.getWidthVideo();
            int height = mVideo.getHeightVideo();
            bitrate = mVideo.getBitrate();
            // Seek bars return to the saved percents, which are 100 before the user has moved
            // them.
            sbVideoResolutionCompress.setProgress(sProgressResolution);
            sbBitrateCompress.setProgress(sProgressBitrate);
            tvBitrateCompress.setText(sbBitrateCompress.getProgress() + "%");
            tvVideoResolutionCompress.setText(sbVideoResolutionCompress.getProgress() + "%");
            // An empty sQuality means no choice has been made yet, so the label is derived from
            // the source size.
            tvQualityCompress.setText(sQuality.isEmpty() ? getQuality(width, height) : sQuality);
            tvResolution.setText(sQualityModel == null ? "100%" : sQualityModel.getFormatPercent());
            tvIconResolution.setVisibility(View.VISIBLE);
            // The badge follows the chosen row's height, or the source height when no row was
            // chosen. For example, 720 gives the 720p badge, and a height of 1000 hides it.
            setBackgroundIconQuality(getResolutionDefault(sQualityModel != null ? sQualityModel.getHeight() : height));
            // Integer division by 1000, e.g. a bitrate of 2,500,000 shows as 2500 kbits/secs.
            tvCurrentBitrateCompress.setText(sCurrentBitrate.isEmpty() ? mVideo.getBitrate() / 1000 + " kbits/secs" : sCurrentBitrate);
            if (tvQualityCompress.getText().toString().equalsIgnoreCase(getString(R.string.text_custom_quality))) {
                layoutCustomQualityCompress.setVisibility(View.VISIBLE);
                layoutResolution.setVisibility(View.GONE);
                showInfoPreview();
            }
        }
    }

    /**
     * Maps the string from getResolutionDefault to a badge. 2160, 1440 and 1080 share the Full HD
     * badge, and 360 reuses the 240 background. Any other value, including the empty result for
     * nonstandard heights, hides the badge.
     */
    private void setBackgroundIconQuality(String resolution) {
        switch (resolution) {
            case "2160":
            case "1440":
            case "1080":
                tvIconResolution.setText(getResources().getString(R.string.text_full_hd));
                tvIconResolution.setBackgroundResource(R.drawable.bg_resolution_fhd);
                break;
            case "720":
                tvIconResolution.setText(getResources().getString(R.string.text_720p));
                tvIconResolution.setBackgroundResource(R.drawable.bg_resolution_720);
                break;
            case "480":
                tvIconResolution.setText(getResources().getString(R.string.text_480p));
                tvIconResolution.setBackgroundResource(R.drawable.bg_resolution_480);
                break;
            case "360":
                tvIconResolution.setText(getResources().getString(R.string.text_360p));
                tvIconResolution.setBackgroundResource(R.drawable.bg_resolution_240);
                break;
            case "240":
                tvIconResolution.setText(getResources().getString(R.string.text_240p));
                tvIconResolution.setBackgroundResource(R.drawable.bg_resolution_240);
                break;
            default:
                tvIconResolution.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wires every control. The system back press and the back icon both lead to
     * FragmentOptionCompress, and each tap handler here except the mute switch checks and updates
     * the shared mLastClickTime.
     */
    @Override
    public void addEvents() {
        requireActivity().getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        returnOptionCompressFragment();
                    }
                });
        ivBackCompressVideo.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            returnOptionCompressFragment();
        });
        tvCompressVideo.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Without storage permission this tap only requests it and does not start compression.
            if (!checkPermission(REQUEST_STORAGE_PERMISSION)) {
                requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
            } else {
                actionCompressVideo();
            }
        });

        layoutQuality.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (dialogQuality != null) dialogQuality.show();
        });

        // Acts only while a player exists. Checked sets volume 0, unchecked restores the volume
        // captured at prepare time, and both refresh the estimate.
        switchMuteAudioCompress.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (player != null) {
                if (isChecked) {
                    isMute = true;
                    player.setVolume(0f);
                } else {
                    isMute = false;
                    player.setVolume(currentVolume);
                }
                showInfoPreview();
            }
        });
        layoutResolution.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (dialogResolution != null)
                dialogResolution.show();
        });
        sbVideoResolutionCompress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (progress < 5) {
                        progress = 5;
                    }
                    tvVideoResolutionCompress.setText(progress + "%");
                    // Integer arithmetic divides before multiplying, e.g. 2,500,000 / 100 × 40 =
                    // 1,000,000.
                    bitrate = mVideo.getBitrate() / 100 * progress;
                    //calculate bitrate video to compress
                    int bitrateShow = sbBitrateCompress.getProgress() < 100 ? (int) (bitrate * (59.53 + (sbBitrateCompress.getProgress() < 5 ? 5 : sbBitrateCompress.getProgress()) * 40.47 / 100) / 100) : bitrate;
                    tvCurrentBitrateCompress.setText((bitrateShow) / 1000 + " kbits/secs");
                    sProgressResolution = progress;
                    showInfoPreview();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbBitrateCompress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mVideo != null) {
                        progress = progress < 5 ? 5 : progress;
                        // Divides by 1000 first, using integer division, then applies the same
                        // factor as the resolution listener. Example: bitrate 1,000,000 and
                        // progress 50 give 1000 × 79.765 / 100 = 797. bitrate is the
                        // resolution-scaled value if that bar was moved, or else the source
                        // bitrate.
                        int currentBitrate = (int) (bitrate / 1000 * (59.53 + progress * 40.47 / 100) / 100);
                        sCurrentBitrate = currentBitrate + " kbits/secs";
                        tvCurrentBitrateCompress.setText(sCurrentBitrate);
                        tvBitrateCompress.setText(progress + "%");
                        sProgressBitrate = progress;
                        showInfoPreview();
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
    }

    /**
     * Turns the widget state into the encoder argument list. Preset mode scales both sides by the
     * percent parsed from tvResolution. Custom mode scales by the resolution bar and reads the
     * kbits figure back from tvCurrentBitrateCompress.
     */
    private void actionCompressVideo() {
        if (mVideo != null) {
            int bitrateValue = 0;
            int height = mVideo.getHeightVideo();
            int width = mVideo.getWidthVideo();
            if (layoutCustomQualityCompress.getVisibility() == View.GONE) {
                String sValue = tvResolution.getText().toString();
                // The label must contain '%' (e.g. "50%" gives 50); substring throws if it does
                // not.
                sValue = sValue.substring(0, sValue.lastIndexOf("%"));
                height = height * Integer.parseInt(sValue) / 100;
                width = width * Integer.parseInt(sValue) / 100;
                bitrateValue = 0;
            } else {
                int sProgress = sbVideoResolutionCompress.getProgress() < 5 ? 5 : sbVideoResolutionCompress.getProgress();
                height = height * sProgress / 100;
                width = width * sProgress / 100;
                try {
                    // Takes the number before the first space, e.g. 797 from "797 kbits/secs". If
                    // that is not an integer, the value is recomputed from the source bitrate and
                    // both bars.
                    String currentBitrate = tvCurrentBitrateCompress.getText().toString().split(" ")[0];
                    bitrateValue = Integer.valueOf(currentBitrate);
                } catch (NumberFormatException e) {
                    bitrateValue = (int) (mVideo.getBitrate() / 100 * sProgress * ((sbBitrateCompress.getProgress() < 5 ? 5 : sbBitrateCompress.getProgress()) * 40.47 / 100 + 59.53) / 100);
                }
                // Subtracts 8 × 24 = 192 from the kbits figure, e.g. 797 becomes 605.
                bitrateValue = bitrateValue - (8 * 24);
            }
            // Odd sizes are lowered by one so both output sides are even, e.g. 633x356 becomes
            // 632x356.
            height = height % 2 == 0 ? height : height - 1;
            width = width % 2 == 0 ? width : width - 1;
            List<String> listCommand = new LinkedList<>();
            // The output keeps the source file name with a leading underscore, inside
            // PathUtils.getPathVideo(). For example, clip.mp4 becomes _clip.mp4, and -y lets
            // ffmpeg overwrite an earlier result of the same name.
            String fileName = mVideo.getPath().substring(mVideo.getPath().lastIndexOf("/") + 1);
            String sVideoPath = PathUtils.getPathVideo() + "/" + "_" + fileName;
            listCommand.add("-y");
            listCommand.add("-i");
            listCommand.add(mVideo.getPath());
            listCommand.add("-vf");
            // For a portrait source with a landscape target, the video is scaled to fit inside
            // width×height, centred with padding, and given square pixels. All other cases scale
            // directly to width×height.
            if (mVideo.getWidthVideo() < mVideo.getHeightVideo() && width > height) {
                listCommand.add("scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease,pad=" + width + ":" + height + ":(ow-iw)/2:(oh-ih)/2,setsar=1");
            } else {
                listCommand.add("scale=" + width + ":" + height);
            }
            listCommand.add("-c:v");
            listCommand.add("libx264");
            if (bitrate != 0) {
                listCommand.add("-b:v");
                listCommand.add(bitrateValue + "K");
            }
            // Mute drops the audio stream entirely. Otherwise audio is copied without re-encoding,
            // and the muxing queue limit is raised to 4000 packets.
            if (switchMuteAudioCompress.isChecked()) {
                listCommand.add("-an");
            } else {
                listCommand.add("-max_muxing_queue_size");
                listCommand.add("4000");
                listCommand.add("-c:a");
                listCommand.add("copy");
            }
            listCommand.add("-preset");
            // superfast is used only when the visible label reads Low Quality; High and Custom use
            // fast.
            listCommand.add((tvQualityCompress.getVisibility() == View.VISIBLE && tvQualityCompress.getText().toString().equalsIgnoreCase(sLowQuality) ? "superfast" : "fast"));
            listCommand.add(sVideoPath);
            changeFragmentWithCheckFile(FragmentLoading.newInstance(true, listCommand.toArray(new String[0])), "Loading", "Loading");
        }
    }

    private void returnOptionCompressFragment() {
        changeFragmentWithCheckFile(FragmentOptionCompress.newInstance(), "OptionCompress", null);
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_compress_video;
    }

    private String getQuality(int width, int height) {
        // High quality needs both width >= 1080 and height >= 720, so 1920x1080 and 1080x1920
        // qualify while 1280x720 does not.
        return width >= 1080 && height >= 720 ? sHighQuality : sLowQuality;
    }

    /**
     * Creates or re-prepares the player each time the fragment starts. onStop releases it, so the
     * two calls stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
        if (videoViewCompress != null) {
            videoViewCompress.onResume();
        }
    }

    /**
     * When isCall is true, the volume drops to 0.1, position and play state are saved, and
     * playback pauses. When it is false, position, play state and the mute-dependent volume are
     * restored, as in onResume.
     */
    @Override
    protected void isCallingOrAlarm(boolean isCall) {
        if (player != null) {
            if (!isCall) {
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(isPlaying);
                if (isMute) {
                    player.setVolume(0f);
                } else {
                    player.setVolume(currentVolume);
                }
            } else {
                player.setVolume(0.1f);
                playbackPosition = player.getCurrentPosition();
                isPlaying = player.getPlayWhenReady();
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            }
        }
    }

    /**
     * Restores the snapshot taken in onPause. It then re-reads payStatus each time, so the Custom
     * check uses the status stored when the fragment last resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(isPlaying);
            if (isMute) {
                player.setVolume(0f);
            } else {
                player.setVolume(currentVolume);
            }
        }
        PrefHelper preferences = PrefHelper.Companion.getInstance(getActivity());
        payStatus = preferences.getString(PrefHelper.Companion.getSTATUS_PURCHASE(), "");
    }

    /**
     * Builds a player only if none exists, restoring the window and position saved by
     * releasePlayer. Then, whenever a video is loaded, it prepares that file on every call and
     * records the volume for un-muting.
     */
    private void initializePlayer() {
        if (getActivity() != null && player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getActivity(), new DefaultRenderersFactory(getActivity()), new DefaultTrackSelector(), new DefaultLoadControl());
            player.addListener(eventListener);
            videoViewCompress.setPlayer(player);
            player.seekTo(currentWindow, playbackPosition);
            player.setPlayWhenReady(playWhenReady);
        }
        if (mVideo != null) {
            Uri uri = Uri.fromFile(new File(mVideo.getPath()));
            DataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), "test");
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            // Because resetPosition is true, prepare starts from the default position. The saved
            // position is reapplied by onResume's seekTo.
            player.prepare(videoSource, true, false);
            currentVolume = player.getVolume();
        }
    }

    /**
     * Saves position, window and playWhenReady before releasing, then nulls the field so the next
     * initializePlayer builds a fresh instance.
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
     * Saves the position and play state into isPlaying rather than playWhenReady, then pauses.
     * onResume reads back this same pair.
     */
    @Override
    public void onPause() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            isPlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    /**
     * Pauses the view first, then releases the player bound to it and clears the field.
     */
    @Override
    public void onStop() {
        if (videoViewCompress != null) {
            videoViewCompress.onPause();
        }
        releasePlayer();
        super.onStop();
    }

    /**
     * Only exact standard heights map to their own string. For example, 1080 gives "1080", while
     * 1088 or 1280 give an empty string, which setBackgroundIconQuality treats as no badge.
     */
    private String getResolutionDefault(int height) {
        String resolution = "";
        if (height == 2160) {
            resolution = "2160";
        } else if (height == 1440) {
            resolution = "1440";
        } else if (height == 1080) {
            resolution = "1080";
        } else if (height == 720) {
            resolution = "720";
        } else if (height == 480) {
            resolution = "480";
        } else if (height == 360) {
            resolution = "360";
        } else if (height == 240) {
            resolution = "240";
        }
        return resolution;
    }
}

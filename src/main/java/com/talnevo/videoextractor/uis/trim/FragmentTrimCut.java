/*
 * Lets the user either keep a chosen range of a video (trim) or remove a chosen middle range (cut
 * out), previews the result in an ExoPlayer, then exports with FFmpeg stream copy into the temp
 * folder and hands the new file to the compress screen. The visible slider decides the mode:
 * rsTrim writes trimLeft/trimRight, rsCutOut writes cutLeft/cutRight, and those millisecond fields
 * are read by the polling runnable, the end-of-playback listener and the export methods. onStart
 * builds the player, onResume restores its position and starts the 100 ms polling, onPause saves
 * state and stops polling, and onStop releases the player. A single timestamp debounces the back,
 * reset and Next actions together.
 */
package com.talnevo.videoextractor.uis.trim;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.compress.FragmentCompress;
import com.talnevo.videoextractor.uis.loading.DialogLoading;
import com.talnevo.videoextractor.uis.trim.adapters.AdapterThumbnailTrimVideo;
import com.talnevo.videoextractor.utils.AdsUtils;
import com.talnevo.videoextractor.utils.Constants;
import com.talnevo.videoextractor.utils.DimensUtils;
import com.talnevo.videoextractor.utils.FFmpegUtils;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.widgets.CutOutRangeSlider;
import com.talnevo.videoextractor.widgets.RangeSlider;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class FragmentTrimCut extends BaseFragment {

    @BindView(R.id.rvThumbnailTrim)
    RecyclerView rvThumbnailTrim;

    @BindView(R.id.videoViewTrim)
    PlayerView videoViewTrim;

    @BindView(R.id.sbPlayerTrim)
    SeekBar sbPlayerTrim;

    @BindView(R.id.tvTrim)
    TextView tvTrim;

    @BindView(R.id.tvCutOut)
    TextView tvCutOut;

    @BindView(R.id.ivReset)
    ImageView ivReset;

    @BindView(R.id.tvNextTrim)
    TextView tvNextTrim;

    @BindView(R.id.ivBackTrim)
    ImageView ivBackTrim;

    @BindView(R.id.vTrim)
    View vTrim;

    @BindView(R.id.vCutOut)
    View vCutOut;

    @BindView(R.id.tvCurrentVideoTrim)
    TextView tvCurrentVideoTrim;

    @BindView(R.id.tvDurationVideoTrim)
    TextView tvDurationVideoTrim;

    @BindView(R.id.tvTotalTimeTrim)
    TextView tvTotalTimeTrim;

    @BindView(R.id.rsTrim)
    RangeSlider rsTrim;

    @BindView(R.id.rsCutOut)
    CutOutRangeSlider rsCutOut;

    @BindView(R.id.layoutVideoViewTrim)
    ConstraintLayout layoutVideoViewTrim;

    @BindView(R.id.bannerView)
    RelativeLayout bannerView;

    AdView adView;


    /**
     * Built in initializePlayer and set to null in releasePlayer, so it is null between onStop and
     * the next onStart.
     */
    private SimpleExoPlayer player;

    /**
     * Saved by releasePlayer and applied only when a new player is built in initializePlayer.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * Saved by onPause and isCallingOrAlarm and reapplied by onResume; it starts true, so the
     * first resume plays.
     */
    private boolean isPlaying = true;

    /**
     * The handler and mRun form a 100 ms polling loop that is posted in onResume and removed in
     * onPause.
     */
    private Handler handler;
    private Runnable mRun;

    private DialogLoading dialogLoading;

    /**
     * Kept range in milliseconds; it starts as 0..duration, which counts as "unchanged" and leaves
     * Next disabled.
     */
    private long trimLeft;
    private long trimRight;

    /**
     * Removed range in milliseconds; the remaining length shown to the user is duration minus
     * (cutRight - cutLeft).
     */
    private long cutLeft;
    private long cutRight;

    /**
     * Shared by the back, reset and Next handlers, so a press of any one of them also blocks the
     * others for that handler's window.
     */
    private long mLastClickTime = 0;

    /**
     * Arguments start empty; the video read through getVideo is not set here.
     */
    public static FragmentTrimCut newInstance() {

        Bundle args = new Bundle();

        FragmentTrimCut fragment = new FragmentTrimCut();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_trim_cut;
    }

    @Override
    public void initView() {

        if (getActivity() != null) {

            int[] size = DimensUtils.getSizeDevice(getActivity());

            // When the first reported dimension is at least the second, the video area's height is
            // limited to 60 percent of its constraint.
            if (size[0] > 0 && size[1] > 0) {
                if (size[0] >= size[1]) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutVideoViewTrim.getLayoutParams();
                    params.matchConstraintPercentHeight = 0.6f;
                    layoutVideoViewTrim.setLayoutParams(params);
                }
            }


            // Created once and reused, so calling initView again does not stack dialogs.
            if (dialogLoading == null) {
                dialogLoading = new DialogLoading(getActivity());
                dialogLoading.setUpDialog();
            }
        }

        if (getVideo() != null) {

            tvDurationVideoTrim.setText(getVideo().getFormatDurationVideo());

            long durationVideo = getVideo().getDurationVideo();

            // Progress is set in milliseconds by mRun, so the max is the duration in milliseconds
            // cast to int.
            sbPlayerTrim.setMax((int) durationVideo);

            // A rejected tick count is only printed, so the remaining setup still runs.
            try {
                rsTrim.setTickCount(durationVideo);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            rsTrim.setRangeIndex(0, durationVideo);

            trimLeft = 0L;
            trimRight = durationVideo;

            try {
                rsCutOut.setTickCount(durationVideo);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Default cut-out range: about 2 seconds starting in the middle of the video
            if (durationVideo <= 2000L) {
                try {
                    rsCutOut.setRangeIndex(0L, durationVideo);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                cutLeft = 0L;
                cutRight = durationVideo;
            } else {
                // True only when a 2000 ms range starting at the midpoint would run past the end;
                // then the range is centred instead. Example: 3000 ms gives 500..2500, while 10000
                // ms gives 5000..7000.
                if (durationVideo / 2 + 2000L > durationVideo) {
                    try {
                        rsCutOut.setRangeIndex((durationVideo - 2000L) / 2, (durationVideo - 2000L) / 2 + 2000L);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    cutLeft = (durationVideo - 2000L) / 2;
                    cutRight = (durationVideo - 2000L) / 2 + 2000L;
                } else {
                    try {
                        rsCutOut.setRangeIndex(durationVideo / 2, durationVideo / 2 + 2000L);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    cutLeft = durationVideo / 2;
                    cutRight = durationVideo / 2 + 2000L;
                }
            }

            rsCutOut.setXRightThumb(rsCutOut.getXThumb()[0] + rsCutOut.getThumbWidth());

            // Starts at the full duration because the trim range covers the whole video.
            tvTotalTimeTrim.setText(TimeUtils.formatTime(trimRight - trimLeft));

            // Posted so the RecyclerView has been laid out and its width and height are measured.
            rvThumbnailTrim.post(() -> {

                // One roughly square tile per height-sized slot across the width, truncated; for
                // example 1080 by 120 gives 9.
                int thumbnailCount = (int) ((float) rvThumbnailTrim.getWidth() / (float) rvThumbnailTrim.getHeight());

                ArrayList<Long> thumbnails = new ArrayList<>();

                // The list holds count + 1 entries: a fixed first entry, then evenly spaced points
                // scaled by 1000. Example: 60000 ms with 6 tiles gives 10000*i*1000, that is
                // 10000000 up to 60000000.
                thumbnails.add(1000L);

                for (long i = 1; i <= thumbnailCount; i++) {
                    thumbnails.add((durationVideo / thumbnailCount * i) * 1000);
                }

                AdapterThumbnailTrimVideo adapterThumbnailTrimVideo =
                        new AdapterThumbnailTrimVideo(thumbnails, getActivity(), getVideo().getPath());
                rvThumbnailTrim.setHasFixedSize(true);
                rvThumbnailTrim.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

                rvThumbnailTrim.setAdapter(adapterThumbnailTrimVideo);
            });
        }

        // Next stays disabled until a slider reports a change.
        tvNextTrim.setAlpha(0.5f);
        tvNextTrim.setEnabled(false);

        if (handler == null) {
            handler = new Handler();
        }

        if (mRun == null) {

            // Keeps playback inside the trim range or skips over the cut-out range
            mRun = new Runnable() {
                @Override
                public void run() {

                    // The loop stops re-posting once the player is released and resumes only when
                    // onResume posts it again.
                    if (player != null) {

                        long currentTime = player.getCurrentPosition();

                        if (rsTrim.getVisibility() == View.VISIBLE) {
                            if (currentTime < trimLeft) {
                                currentTime = trimLeft;
                                player.seekTo(currentTime);
                            }

                            // Past trimRight, playback loops back to trimLeft while the seek bar
                            // shows trimRight for this tick.
                            if (currentTime > trimRight) {
                                currentTime = trimRight;
                                player.seekTo(trimLeft);
                            }
                        } else {
                            // The bounds are exclusive, so a position exactly on cutLeft or
                            // cutRight is left alone.
                            if (currentTime > cutLeft && currentTime < cutRight) {
                                currentTime = cutRight;
                                player.seekTo(currentTime);
                            }
                        }

                        sbPlayerTrim.setProgress((int) currentTime);
                        handler.postDelayed(this, 100);
                    }
                }
            };
        }

        // The reference is kept so onDestroy can destroy the banner.
        adView = AdsUtils.INSTANCE.loadAdmobBannerTo(getContext(), bannerView, AdSize.BANNER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addEvents() {

        // Registered with this fragment as the lifecycle owner, so the callback is active only
        // while the fragment is started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Presses within 1 second of the last debounced action are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                returnOptionCompressFragment();
            }
        });
        ivBackTrim.setOnClickListener(view -> {

            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            returnOptionCompressFragment();
        });

        tvNextTrim.setOnClickListener(view -> {

            // Export gets a longer 3 second window, which also blocks back and reset for that
            // time.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // Storage permission is requested first, and nothing is exported until it is granted.
            if (!checkPermission(REQUEST_STORAGE_PERMISSION)) {
                requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
                return;
            }

            // The visible slider decides whether the kept range or the removed range is exported.
            if (rsTrim.getVisibility() == View.VISIBLE) {
                dialogLoading.setTitleDialog(getString(R.string.text_trimming));
                dialogLoading.showDialog();
                trimVideo();
            } else {
                dialogLoading.setTitleDialog(getString(R.string.text_cutting));
                dialogLoading.showDialog();
                cutOutVideo();
            }
        });

        // Switches to trim mode, reusing the stored trim values so each mode keeps its own
        // selection.
        tvTrim.setOnClickListener(view -> {

            if (player != null) {
                tvTotalTimeTrim.setText(TimeUtils.formatTime(trimRight - trimLeft));
                player.seekTo(rsTrim.getLeftIndex());
            }

            setLabelStartEndTrimAndCut(TimeUtils.formatTime(trimLeft), TimeUtils.formatTime(trimRight));

            tvTrim.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            vTrim.setVisibility(View.VISIBLE);

            tvCutOut.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_gray_54, null));
            vCutOut.setVisibility(View.INVISIBLE);

            rsTrim.setVisibility(View.VISIBLE);
            rsCutOut.setVisibility(View.GONE);

            // Next is enabled only when the trim range differs from the full video.
            if (trimLeft == 0L && trimRight == getVideo().getDurationVideo()) {
                enableDisableButtonNext(false);
            } else {
                enableDisableButtonNext(true);
            }
        });

        tvCutOut.setOnClickListener(view -> {

            // Cut mode is refused for videos under 2000 ms; exactly 2000 ms is allowed.
            if (getVideo().getDurationVideo() < 2000) {
                Toast.makeText(getActivity(), getString(R.string.err_duration_smaller_2s), Toast.LENGTH_SHORT).show();
                return;
            }

            if (player != null) {

                tvTotalTimeTrim.setText(TimeUtils.formatTime(getVideo().getDurationVideo() - (cutRight - cutLeft)));

                // If the cut starts within the first 100 ms, the preview starts at cutRight
                // because the start is removed; otherwise it starts at 0.
                if (cutLeft < 100L) {
                    player.seekTo(cutRight);
                } else {
                    player.seekTo(0);
                }
            }

            setLabelStartEndTrimAndCut(TimeUtils.formatTime(cutLeft), TimeUtils.formatTime(cutRight));

            tvCutOut.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            vCutOut.setVisibility(View.VISIBLE);

            tvTrim.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_gray_54, null));
            vTrim.setVisibility(View.INVISIBLE);

            rsTrim.setVisibility(View.GONE);
            rsCutOut.setVisibility(View.VISIBLE);

            // When the range is exactly 2000 ms, the right thumb is placed again after layout, and
            // the total label shows the full duration.
            if (cutRight - cutLeft == 2000L) {
                rsCutOut.post(() -> rsCutOut.setXRightThumb(rsCutOut.getXThumb()[0] + rsCutOut.getThumbWidth()));
                tvTotalTimeTrim.setText(TimeUtils.formatTime(getVideo().getDurationVideo()));
            }

            // Repeats initView's three default cases, so Next is enabled only when the cut range
            // differs from its default.
            long duration = getVideo().getDurationVideo();

            if (duration <= 2000L) {
                if (cutLeft == 0L && cutRight == duration) {
                    enableDisableButtonNext(false);
                } else {
                    enableDisableButtonNext(true);
                }
            } else {
                if (duration / 2 + 2000L > duration) {
                    if (cutLeft == (duration - 2000L) / 2 && cutRight == (duration - 2000L) / 2 + 2000L) {
                        enableDisableButtonNext(false);
                    } else {
                        enableDisableButtonNext(true);
                    }
                } else {
                    if (cutLeft == duration / 2 && cutRight == duration / 2 + 2000L) {
                        enableDisableButtonNext(false);
                    } else {
                        enableDisableButtonNext(true);
                    }
                }
            }
        });

        // Resets only the slider of the current mode to the same defaults as initView, then seeks
        // to 0. Next is disabled even when the player is null, although the values are reset only
        // when it exists.
        ivReset.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            tvNextTrim.setAlpha(0.5f);
            tvNextTrim.setEnabled(false);

            if (player != null) {

                long duration = getVideo().getDurationVideo();

                if (rsTrim.getVisibility() == View.VISIBLE) {
                    try {
                        rsTrim.setTickCount(duration);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    rsTrim.resetThumb(0L, duration);
                    trimLeft = 0L;
                    trimRight = duration;

                    setLabelStartEndTrimAndCut(TimeUtils.formatTime(trimLeft), TimeUtils.formatTime(trimRight));
                } else {
                    try {
                        rsCutOut.setTickCount(duration);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (duration <= 2000L) {
                        rsCutOut.resetThumb(0L, duration);
                        cutLeft = 0L;
                        cutRight = duration;
                    } else {
                        if (duration / 2 + 2000 > duration) {
                            rsCutOut.resetThumb((duration - 2000L) / 2, (duration - 2000L) / 2 + 2000L);
                            cutLeft = (duration - 2000L) / 2;
                            cutRight = (duration - 2000L) / 2 + 2000L;
                        } else {
                            rsCutOut.resetThumb(duration / 2, duration / 2 + 2000L);
                            cutLeft = duration / 2;
                            cutRight = (duration / 2) + 2000L;
                        }
                    }

                    rsCutOut.setXRightThumb(rsCutOut.getXThumb()[0] + rsCutOut.getThumbWidth());

                    setLabelStartEndTrimAndCut(TimeUtils.formatTime(cutLeft), TimeUtils.formatTime(cutRight));
                }

                tvTotalTimeTrim.setText(TimeUtils.formatTime(duration));
                player.seekTo(0);
            }
        });

        // Consuming every touch makes the seek bar display-only; only mRun moves it.
        sbPlayerTrim.setOnTouchListener((v, event) -> true);

        // Maps thumb pixel positions to milliseconds. The track width is the view width minus two
        // thumb widths, and the right thumb's x is shifted back by one thumb width before scaling.
        // For example, 60000 ms over a 1000 px track gives 60 ms per pixel: a left x of 250 maps
        // to 15000, and a right x of 770 maps to 45000.
        rsTrim.setRangeChangeListener((slider, leftIndex, rightIndex) -> {

            // Any slider movement enables Next, even one that returns to the default range.
            if (!tvNextTrim.isEnabled()) {
                tvNextTrim.setAlpha(1f);
                tvNextTrim.setEnabled(true);
            }

            float[] thumbX = rsTrim.getXThumb();

            float thumbWidth = rsTrim.getThumbWidth();

            // If the computation throws, the slider's own index is used as a fallback.
            try {
                trimLeft = (long) (getVideo().getDurationVideo() * (double) thumbX[0] / (rsTrim.getWidth() - 2 * thumbWidth));

            } catch (IllegalArgumentException e) {
                trimLeft = leftIndex;
            }

            try {
                trimRight = (long) (getVideo().getDurationVideo() * (double) (thumbX[1] - thumbWidth) / (rsTrim.getWidth() - 2 * thumbWidth));

            } catch (IllegalArgumentException e) {
                trimRight = rightIndex;
            }

            // The trimmed part must be at least 1 second long
            if (trimRight - trimLeft < 1000L) {
                // The dragged thumb is pushed back using the inverse of the mapping above. Example
                // with 60000 ms on a 1000 px track: right 30000 and left dragged to 29500 gives
                // trimLeft 29000 and a left x of about 483 px.
                if (rsTrim.isLeftThumpPressed()) {
                    trimLeft = trimRight - 1000L;
                    rsTrim.setXLeftThumb((trimLeft * (rsTrim.getWidth() - 2 * thumbWidth)) / getVideo().getDurationVideo());
                } else {
                    trimRight = trimLeft + 1000L;
                    rsTrim.setXRightThumb(((trimRight * (rsTrim.getWidth() - 2 * thumbWidth)) / getVideo().getDurationVideo()) + thumbWidth);
                }
            }

            setLabelStartEndTrimAndCut(TimeUtils.formatTime(trimLeft), TimeUtils.formatTime(trimRight));

            tvTotalTimeTrim.setText(TimeUtils.formatTime(trimRight - trimLeft));

            // Only dragging the left thumb seeks, so the preview shows the new start; dragging the
            // right thumb leaves playback where it is.
            if (player != null) {
                if (rsTrim.isLeftThumpPressed()) {
                    player.seekTo(trimLeft);
                }
            }
        });

        // Uses the same pixel-to-millisecond mapping as the trim slider, written into the cut
        // fields.
        rsCutOut.setRangeChangeListener((slider, leftIndex, rightIndex) -> {

            if (!tvNextTrim.isEnabled()) {
                tvNextTrim.setAlpha(1f);
                tvNextTrim.setEnabled(true);
            }

            float[] thumbX = rsCutOut.getXThumb();

            float thumbWidth = rsCutOut.getThumbWidth();

            try {
                cutLeft = (long) (getVideo().getDurationVideo() * (double) thumbX[0] / (rsCutOut.getWidth() - 2 * thumbWidth));
            } catch (IllegalArgumentException e) {
                cutLeft = leftIndex;
            }

            try {
                cutRight = (long) (getVideo().getDurationVideo() * (double) (thumbX[1] - thumbWidth) / (rsCutOut.getWidth() - 2 * thumbWidth));
            } catch (IllegalArgumentException e) {
                cutRight = rightIndex;
            }

            // At least 2 seconds of video must remain after cutting
            if (player.getDuration() - (cutRight - cutLeft) < 2000) {
                // Clamping sets cutLeft to the fixed value 2000 or moves cutRight back. Example
                // with 10000 ms and 1000..9500: only 1500 ms would remain, so a left drag gives
                // cutLeft 2000, and otherwise cutRight becomes 8000.
                if (rsCutOut.isLeftThumpPressed()) {
                    cutLeft = 2000;
                    rsCutOut.setXLeftThumb((cutLeft * (rsCutOut.getWidth() - 2 * thumbWidth)) / getVideo().getDurationVideo());
                } else {
                    cutRight = player.getDuration() - 2000;
                    rsCutOut.setXRightThumb(((cutRight * (rsCutOut.getWidth() - 2 * thumbWidth)) / getVideo().getDurationVideo()) + thumbWidth);
                }
            }

            setLabelStartEndTrimAndCut(TimeUtils.formatTime(cutLeft), TimeUtils.formatTime(cutRight));

            // Shows the length that will remain after the cut, not the length of the selected
            // range.
            tvTotalTimeTrim.setText(TimeUtils.formatTime(getVideo().getDurationVideo() - (cutRight - cutLeft)));

            if (player != null) {
                if (rsCutOut.isLeftThumpPressed()) {
                    // Dragging the left thumb restarts the preview from 0 so the jump over the cut
                    // can be watched.
                    player.seekTo(0);
                }
            }
        });
    }

    /**
     * Only onPlayerStateChanged acts, and only on STATE_ENDED, to restart the preview. In trim
     * mode it seeks to 0 and mRun then moves playback to trimLeft. In cut mode it restarts at the
     * cut's right index when the cut begins within the first 100 ms, and otherwise at 0.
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
                case Player.STATE_ENDED:
                    if (rsTrim.getVisibility() == View.VISIBLE) {
                        player.seekTo(0);
                    } else {
                        if (rsCutOut.getLeftIndex() <= 100) {
                            player.seekTo(rsCutOut.getRightIndex());
                        } else {
                            player.seekTo(0);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }
    };

    /**
     * A half-transparent label marks the disabled state; full opacity marks the enabled one.
     */
    private void enableDisableButtonNext(boolean isEnabled) {
        if (isEnabled) {
            tvNextTrim.setAlpha(1f);
        } else {
            tvNextTrim.setAlpha(0.5f);
        }

        tvNextTrim.setEnabled(isEnabled);
    }

    /**
     * The current-time and duration labels are reused to show the selected range's start and end.
     */
    private void setLabelStartEndTrimAndCut(String timeStart, String timeEnd) {
        tvCurrentVideoTrim.setText(timeStart);
        tvDurationVideoTrim.setText(timeEnd);
    }

    private void cutOutVideo() {

        if (getVideo() != null) {

            // The substring keeps the leading slash, so appending it to the temp folder path gives
            // a full file path with the source's name.
            String fileName = getVideo().getPath().substring(getVideo().getPath().lastIndexOf("/"));

            // Exports the parts before and after the cut-out range, then joins them with the concat demuxer
            String[] commandFirst = {"-y", "-i", getVideo().getPath(), "-ss", TimeUtils.formatTimeFull(0),
                    "-to", TimeUtils.formatTimeFull(cutLeft), "-c", "copy", PathUtils.getPathTemp() + "/test1.mp4",
                    "-ss", TimeUtils.formatTimeFull(cutRight), "-to", TimeUtils.formatTimeFull(getVideo().getDurationVideo()),
                    "-max_muxing_queue_size", "4000", "-c", "copy", PathUtils.getPathTemp() + "/test2.mp4"};

            // The concat list names the first part and then the second, so they are joined in that
            // order. If writing the list fails, the dialog is hidden and nothing is exported.
            File configFile = new File(PathUtils.getPathTemp(), "config.txt");
            try {
                configFile.createNewFile();
                try (FileOutputStream stream = new FileOutputStream(configFile);
                     OutputStreamWriter fileWriter = new OutputStreamWriter(stream)) {
                    fileWriter.append("file ").append("'").append(PathUtils.getPathTemp()).append("/test1.mp4'\n")
                            .append("file ").append("'").append(PathUtils.getPathTemp()).append("/test2.mp4'");
                }
            } catch (IOException e) {
                hideDialogLoading();
                return;
            }

            // -safe 0 lets the list contain absolute paths, and -c copy joins the parts without
            // re-encoding; -y overwrites any earlier output of the same name.
            String[] commandSecond = {"-y", "-safe", "0", "-f", "concat", "-i", PathUtils.getPathTemp() + "/config.txt",
                    "-max_muxing_queue_size", "4000", "-c", "copy", PathUtils.getPathTemp() + fileName};

            // The join runs only after the split succeeds. Any failing step just hides the dialog
            // and leaves the temporary files on disk.
            FFmpegUtils.executeAsync((returnCode, commandOutput) -> {

                if (returnCode == RETURN_CODE_SUCCESS) {

                    FFmpegUtils.executeAsync((joinReturnCode, joinOutput) -> {

                        if (joinReturnCode == RETURN_CODE_SUCCESS) {

                            // On success the two parts and the list are deleted before the joined
                            // file is handed on.
                            File firstPart = new File(PathUtils.getPathTemp() + "/test1.mp4");
                            if (firstPart.exists()) {
                                firstPart.delete();
                            }

                            File secondPart = new File(PathUtils.getPathTemp() + "/test2.mp4");
                            if (secondPart.exists()) {
                                secondPart.delete();
                            }

                            File listFile = new File(PathUtils.getPathTemp() + "/config.txt");
                            if (listFile.exists()) {
                                listFile.delete();
                            }

                            nextToCompress(PathUtils.getPathTemp() + fileName);
                        } else {
                            hideDialogLoading();
                        }

                    }, commandSecond);
                } else {
                    hideDialogLoading();
                }

            }, commandFirst);
        }
    }

    /**
     * Exports trimLeft..trimRight with stream copy into the temp folder under the source's file
     * name. Videos shorter than 1000 ms are not exported, and the dialog is simply hidden.
     */
    private void trimVideo() {

        if (getVideo() != null) {

            String fileName = getVideo().getPath().substring(getVideo().getPath().lastIndexOf("/"));

            if (getVideo().getDurationVideo() >= 1000L) {

                String[] command = {"-y", "-i", getVideo().getPath(), "-ss", TimeUtils.formatTimeFull(trimLeft), "-to",
                        TimeUtils.formatTimeFull(trimRight), "-max_muxing_queue_size", "4000", "-c",
                        "copy", PathUtils.getPathTemp() + fileName};

                // The loading dialog stays visible until the callback either hands the file on or
                // hides the dialog on failure.
                FFmpegUtils.executeAsync((returnCode, commandOutput) -> {

                    if (returnCode == RETURN_CODE_SUCCESS) {
                        nextToCompress(PathUtils.getPathTemp() + fileName);
                    } else {
                        hideDialogLoading();
                    }

                }, command);
            } else {
                hideDialogLoading();
            }
        }
    }

    private void hideDialogLoading() {
        if (dialogLoading != null) {
            dialogLoading.hideDialog();
        }
    }

    /**
     * Hides the loading dialog, then opens the compress screen with the exported file.
     */
    private void nextToCompress(String path) {

        hideDialogLoading();

        FragmentCompress fragmentCompress = FragmentCompress.newInstance();
        Bundle bundle = new Bundle();
        // The compress screen receives the exported file under KEY_VIDEO.
        bundle.putSerializable(Constants.KEY_VIDEO, new Video(path));
        fragmentCompress.setArguments(bundle);

        changeFragmentWithCheckFile(fragmentCompress, "Compress", "Compress");
    }

    /**
     * Pops the back stack to return to the previous screen; both the back press and the back icon
     * use it.
     */
    private void returnOptionCompressFragment() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * During a call the volume drops to 0.1, and the position and play state are saved before
     * pausing. Afterwards the saved position and play state are restored at full volume.
     */
    @Override
    protected void isCallingOrAlarm(boolean isCalling) {
        if (player != null) {
            if (!isCalling) {
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(isPlaying);
                player.setVolume(1.0f);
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
     * Restarts the polling loop and reapplies the position and play state saved by onPause or
     * isCallingOrAlarm.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mRun != null) {
            handler.post(mRun);
        }

        if (player != null) {
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(isPlaying);
            player.setVolume(1.0f);
        }
    }

    /**
     * The player is built before the PlayerView is resumed so the view has a player attached.
     */
    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();

        if (videoViewTrim != null) {
            videoViewTrim.onResume();
        }
    }

    /**
     * A player is created only when none exists, but a new media source is prepared on every
     * onStart.
     */
    private void initializePlayer() {

        if (getActivity() != null) {

            if (player == null) {

                // Builds the player with the default renderers, track selector and load control.
                player = ExoPlayerFactory.newSimpleInstance(getActivity(),
                        new DefaultRenderersFactory(getActivity()),
                        new DefaultTrackSelector(), new DefaultLoadControl());

                player.addListener(eventListener);

                videoViewTrim.setPlayer(player);

                player.seekTo(currentWindow, playbackPosition);
                player.setPlayWhenReady(playWhenReady);
            }
        }

        if (getVideo() != null) {

            Uri uri = Uri.fromFile(new File(getVideo().getPath()));
            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(), "test"))
                            .createMediaSource(uri);

            // resetPosition true starts from the default position, so the saved position takes
            // effect through onResume's seekTo.
            player.prepare(mediaSource, true, false);
        }

    }

    /**
     * Saves position, window and play state into the fields before releasing. Setting the player
     * to null makes the next initializePlayer build a new one and stops mRun from re-posting.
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
     * State is saved and playback paused before polling stops, so onResume can continue from the
     * same point.
     */
    @Override
    public void onPause() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            isPlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
        if (mRun != null) {
            handler.removeCallbacks(mRun);
        }
        super.onPause();
    }

    /**
     * The PlayerView is paused before the player it shows is released.
     */
    @Override
    public void onStop() {
        if (videoViewTrim != null) {
            videoViewTrim.onPause();
        }

        releasePlayer();
        super.onStop();
    }
}

/*
 * Previews the chosen video in an ExoPlayer view and lets a speed slider change the live playback
 * rate. On confirm it builds ffmpeg-style arguments that re-time the video (setpts) and, when an
 * audio track exists, the audio (atempo), then hands them to a loading fragment. The player is
 * created in onStart and released in onStop. onPause, onResume and the call/alarm hook save and
 * restore position and play state through shared fields. One debounce timestamp guards the back,
 * back-button and compress clicks, and compressing needs a purchase status read in onResume.
 */
package com.talnevo.videoextractor.uis.speed_up;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.uis.bill.DialogActivity;
import com.talnevo.videoextractor.uis.loading.FragmentLoading;
import com.talnevo.videoextractor.utils.DimensUtils;
import com.talnevo.videoextractor.utils.MediaUtils;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.widgets.SpeedUpSeekbar;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;

public class FragmentSpeedUp extends BaseFragment {
    @BindView(R.id.btnBackSpeed)
    ImageView ivBackSpeed;
    @BindView(R.id.tvCompressSpeed)
    TextView tvCompressSpeed;
    @BindView(R.id.videoViewSpeed)
    PlayerView videoViewSpeed;
    @BindView(R.id.layoutVideoViewSpeed)
    ConstraintLayout layoutVideoViewSpeed;
    @BindView(R.id.sbSpeed)
    SpeedUpSeekbar sbSpeed;

    private SimpleExoPlayer player;
    /**
     * playWhenReady, currentWindow and playbackPosition are captured by releasePlayer and
     * reapplied when initializePlayer builds a new player, so playback resumes across stop and
     * start.
     */
    private boolean playWhenReady = true;
    private long playbackPosition;
    private int currentWindow;
    /**
     * Last speed chosen on the slider; onResume reapplies it and falls back to 1 (normal speed)
     * when none was chosen.
     */
    private PlaybackParameters param;
    /**
     * Play state saved on pause or on a call and restored afterwards; it starts true so the first
     * resume plays.
     */
    private boolean isPlaying = true;
    /**
     * Refreshed in every onResume; an empty value or NOT_BILLING sends a compress tap to the
     * billing dialog instead.
     */
    String payStatus;
    /**
     * Time in elapsedRealtime milliseconds shared by all three click handlers, so a tap on any of
     * them within 1000 ms of the last accepted tap is ignored.
     */
    private long mLastClickTime = 0;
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
            // Only the ended state is handled: seeking to 0 puts the clip back at its start so the
            // preview can run again; the other callbacks do nothing.
            switch (playbackState) {
                case Player.STATE_ENDED: {
                    player.seekTo(0);
                    break;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }
    };

    public static FragmentSpeedUp newInstance() {

        // The bundle is empty; the video is read later through getVideo().
        Bundle args = new Bundle();

        FragmentSpeedUp fragment = new FragmentSpeedUp();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void addEvents() {
        // Registered with this fragment as lifecycle owner, so it only intercepts back while the
        // fragment is active, and it pops the back stack instead.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                returnOptionCompressFragment();
            }
        });

        ivBackSpeed.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            returnOptionCompressFragment();

        });

        tvCompressSpeed.setOnClickListener(v -> {
            // The billing check runs before the debounce, so the dialog can open on every tap. A
            // paid status passes on to the debounce and then to the storage permission check,
            // which requests the permission instead of compressing when it is missing.
            if (payStatus.equals("") || payStatus.equals(PrefHelper.Companion.getNOT_BILLING())) {
                startActivity(new Intent(getActivity(), DialogActivity.class));
            } else {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (!checkPermission(REQUEST_STORAGE_PERMISSION)) {
                    requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
                } else {
                    actionCompressVideo();
                }
            }

        });

        sbSpeed.setSpeedUpListener(new SpeedUpSeekbar.ISpeedUpBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, float progress, boolean fromUser) {
                // Only user drags change the speed. The float progress is the rate itself, so 1.5
                // plays at 1.5x. At exactly 1 the compress button is dimmed and disabled, so
                // output at unchanged speed cannot be requested.
                if (fromUser) {
                    param = new PlaybackParameters(progress);
                    player.setPlaybackParameters(param);
                    if (progress == 1) {
                        tvCompressSpeed.setEnabled(false);
                        tvCompressSpeed.setAlpha(0.5f);
                    } else {
                        tvCompressSpeed.setEnabled(true);
                        tvCompressSpeed.setAlpha(1f);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Maps the slider's integer step to a filter pair. Step n gives atempo 1 + 0.25n and setpts
     * its reciprocal, so video and audio shrink by the same factor. For example, step 2 gives
     * atempo=1.5 and setpts=0.666667*PTS, and step 12 gives 4.0 and 0.25. Any step outside 1..12
     * falls back to unchanged speed.
     */
    private void actionCompressVideo() {
        String filterSpeed;
        String filterAudio;
        switch (sbSpeed.getIntProgress()) {
            case 1:
                filterSpeed = "setpts=0.8*PTS";
                filterAudio = "atempo=1.25";
                break;
            case 2:
                filterSpeed = "setpts=0.666667*PTS";
                filterAudio = "atempo=1.5";
                break;
            case 3:
                filterSpeed = "setpts=0.571429*PTS";
                filterAudio = "atempo=1.75";
                break;
            case 4:
                filterSpeed = "setpts=0.5*PTS";
                filterAudio = "atempo=2.0";
                break;
            case 5:
                filterSpeed = "setpts=0.444444*PTS";
                filterAudio = "atempo=2.25";
                break;
            case 6:
                filterSpeed = "setpts=0.4*PTS";
                filterAudio = "atempo=2.5";
                break;
            case 7:
                filterSpeed = "setpts=0.363636*PTS";
                filterAudio = "atempo=2.75";
                break;
            case 8:
                filterSpeed = "setpts=0.333333*PTS";
                filterAudio = "atempo=3.0";
                break;
            case 9:
                filterSpeed = "setpts=0.307692*PTS";
                filterAudio = "atempo=3.25";
                break;
            case 10:
                filterSpeed = "setpts=0.285714*PTS";
                filterAudio = "atempo=3.5";
                break;
            case 11:
                filterSpeed = "setpts=0.266667*PTS";
                filterAudio = "atempo=3.75";
                break;
            case 12:
                filterSpeed = "setpts=0.25*PTS";
                filterAudio = "atempo=4.0";
                break;
            default:
                filterSpeed = "setpts=1*PTS";
                filterAudio = "atempo=1.0";
                break;
        }
        if (getVideo() != null) {
            // The output keeps the input file name with an underscore prefix in the app's video
            // folder, so clip.mp4 becomes _clip.mp4, and -y overwrites an existing file of that
            // name.
            String name = getVideo().getPath().substring(getVideo().getPath().lastIndexOf("/") + 1);
            String outputPath = PathUtils.getPathVideo() + "/_" + name;
            String[] cmd;
            // With audio, filter_complex re-times both streams and maps the labelled [v] and [a]
            // outputs. Without audio, only a video filter is applied, since [0:a] needs an audio
            // stream.
            if (MediaUtils.isVideoHaveAudioTrack(getVideo().getPath())) {
                cmd = new String[]{"-y", "-i", getVideo().getPath(), "-filter_complex", "[0:v]" + filterSpeed + "[v];[0:a]" + filterAudio + "[a]", "-map", "[v]", "-map", "[a]", outputPath};
            } else {
                cmd = new String[]{"-y", "-i", getVideo().getPath(), "-filter:v", filterSpeed, outputPath};
            }
            if (getActivity() != null) {
                changeFragmentWithCheckFile(FragmentLoading.newInstance(true, cmd), "Loading", "Loading");
            }
        }
    }

    private void returnOptionCompressFragment() {
        // Popping the back stack returns to the previous fragment; nothing happens while detached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void initView() {
        if (getActivity() != null) {
            int[] size = DimensUtils.getSizeDevice(getActivity());
            // When the first reported dimension is at least the second, the video area is limited
            // to 60% of the parent height. Otherwise the layout's own value stays, and
            // non-positive sizes are ignored.
            if (size[0] > 0 && size[1] > 0) {
                if (size[0] >= size[1]) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutVideoViewSpeed.getLayoutParams();
                    params.matchConstraintPercentHeight = 0.6f;
                    layoutVideoViewSpeed.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected void isCallingOrAlarm(boolean isCalling) {
        // A call or alarm lowers the volume to 0.1, saves the position and play state and pauses.
        // Afterwards the position and play state are restored and full volume returns.
        if (player != null) {
            if (!isCalling) {
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(isPlaying);
                player.setVolume(1);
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

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position and play state saved in onPause and reapplies the chosen speed,
        // because a player recreated in onStart begins at normal speed.
        if (player != null) {
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(isPlaying);
            if (param == null) {
                param = new PlaybackParameters(1);
            }
            player.setPlaybackParameters(param);
        }
        payStatus = PrefHelper.Companion.getInstance(getActivity()).getString(PrefHelper.Companion.getSTATUS_PURCHASE(), "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the player if it was released and prepares the video. The compress button is then
        // disabled while the slider rests at 1, matching the slider listener, which only reacts to
        // user drags.
        initializePlayer();
        if (videoViewSpeed != null) {
            videoViewSpeed.onResume();
        }
        if (sbSpeed.getFloatProgress() == 1) {
            tvCompressSpeed.setEnabled(false);
            tvCompressSpeed.setAlpha(0.5f);
        }
    }

    private void initializePlayer() {
        if (getActivity() != null) {
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(
                        getActivity(),
                        new DefaultRenderersFactory(getActivity()),
                        new DefaultTrackSelector(), new DefaultLoadControl());
                player.addListener(eventListener);
                videoViewSpeed.setPlayer(player);
                // Resumes from the window and position captured by releasePlayer; both are zero on
                // the first start.
                player.seekTo(currentWindow, playbackPosition);
                player.setPlayWhenReady(playWhenReady);
            }
        }
        if (getVideo() != null) {
            // The local path is wrapped in a file Uri and read as a progressive source.
            Uri videoUri = Uri.fromFile(new File(getVideo().getPath()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(),
                    "test")).createMediaSource(videoUri);
            player.prepare(mediaSource, true, false);
        }
    }

    private void releasePlayer() {

        if (player != null) {
            // Saves window, position and play state before release so initializePlayer can resume,
            // then nulls the field so the next onStart creates a fresh player.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        // Play state and position are saved before pausing, so onResume can restore them.
        if (player != null) {
            isPlaying = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (videoViewSpeed != null) {
            // The view is paused before the player it shows is released.
            videoViewSpeed.onPause();
        }
        releasePlayer();
        super.onStop();
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_speed_up;
    }
}

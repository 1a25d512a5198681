/*
 * Plays one video file in an ExoPlayer with a custom seek bar and position label, and offers back,
 * share and delete actions. The player exists from onStart to onStop. initializePlayer builds and
 * prepares it, and releasePlayer saves the position, window and play flag before releasing it.
 * onPause and onResume pause and restore playback through isPlaying and playbackPosition. They
 * also stop and restart a Runnable that refreshes the seek bar every 100 ms. A call or alarm
 * lowers the volume and pauses playback the same way, and initView also loads a banner ad and may
 * show a rating dialog.
 */
package com.talnevo.videoextractor.uis.preview.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.io.DeleteItem;
import com.talnevo.videoextractor.io.ShareItem;
import com.talnevo.videoextractor.uis.bill.RateDialog;
import com.talnevo.videoextractor.uis.delete.DialogDeleteItem;
import com.talnevo.videoextractor.uis.gallery.FragmentGallery;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.utils.AdsUtils;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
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

public class FragmentPreviewVideo extends BaseFragment {

    @BindView(R.id.ivBackPreviewVideo)
    ImageAnimClick ivBackPreviewVideo;
    @BindView(R.id.tvTitlePreviewVideo)
    TextView tvTitlePreviewVideo;
    @BindView(R.id.ivDeletePreviewVideo)
    ImageAnimClick ivDeletePreviewVideo;
    @BindView(R.id.ivSharePreviewVideo)
    ImageAnimClick ivSharePreviewVideo;
    @BindView(R.id.videoViewPreview)
    PlayerView videoViewPreview;
    @BindView(R.id.layoutVideoViewPreview)
    ConstraintLayout layoutVideoViewPreview;
    @BindView(R.id.tvCurrentPositionPreviewVideo)
    TextView tvCurrentPositionPreviewVideo;
    @BindView(R.id.tvDurationPreviewVideo)
    TextView tvDurationPreviewVideo;
    @BindView(R.id.sbTimePreviewVideo)
    SeekBar sbTimePreviewVideo;
    @BindView(R.id.layoutPreviewVideo)
    ConstraintLayout layoutPreviewVideo;
    @BindView(R.id.bannerpreviewVideo)
    RelativeLayout bannerView;

    private SimpleExoPlayer player;
    /**
     * Position in milliseconds to return to. It is written by onPause, releasePlayer, the seek bar
     * and isCallingOrAlarm, and read back by onResume, initializePlayer and the end of a call.
     */
    private long playbackPosition = 0;
    /**
     * Window index saved by releasePlayer and applied when initializePlayer builds the next
     * player.
     */
    private int currentWindow;
    /**
     * Play flag saved by releasePlayer and applied to the next player built in initializePlayer.
     */
    private boolean playWhenReady = true;
    /**
     * This is the play state captured in onPause or when a call or alarm begins; onResume and the
     * end of the call or alarm restore it.
     */
    private boolean isPlaying = true;
    private Handler handler; // Khởi tạo khi sử dụng Runnable
    private Runnable mRunnable;// Update SeekBar, Textview current position
    /**
     * Shared by the back, share and delete handlers, so a tap on any of them within 1000 ms of the
     * last accepted tap is ignored. For example, back at 5000 ms then share at 5600 ms drops the
     * share, and the stored time stays 5000.
     */
    private long mLastClickTime = 0;
    AdView adView;
    /**
     * Whether the user has already rated, read from preferences; true suppresses the rating
     * dialog.
     */
    boolean rate = false;

    /*Constructed*/

    public static FragmentPreviewVideo newInstance(){
        // The bundle starts empty, so returnHomeFragment reads "Video" as false unless a caller
        // adds it.
        Bundle args = new Bundle();
        FragmentPreviewVideo fragment = new FragmentPreviewVideo();
        fragment.setArguments(args);
        return fragment;
    }

    /* BaseClass */

    @Override
    public void addEvents() {
        // Tied to this fragment's lifecycle and enabled from the start, so system back always goes
        // through returnHomeFragment while the fragment is started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                returnHomeFragment();
            }
        });
        /*Button Back*/
        ivBackPreviewVideo.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            returnHomeFragment();
        });

        /*Button Share*/
        ivSharePreviewVideo.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Without a video there is nothing to share, so the tap still resets the click time
            // but does nothing else.
            if( getVideo() != null) {
                File file = new File(getVideo().getPath());
                try {
                    ShareItem.shareItem(getActivity(), file);
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
            }

        });

        /*Button delete*/
        ivDeletePreviewVideo.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if( getActivity() != null ){
                DialogDeleteItem dialog = DialogDeleteItem.newInstance();
                dialog.show(getActivity().getSupportFragmentManager(),"Delete");
                // Runs on confirmation: playback is stopped before the file is deleted, then the
                // dialog closes and the fragment navigates away.
                dialog.setCallback(() -> {
                    if(player != null){
                        player.setPlayWhenReady(false);
                        player.stop();
                    }
                    File file = new File(getVideo().getPath());
                    DeleteItem.deleteItems(getActivity(),file);
                    dialog.dismiss();

                    returnHomeFragment();
                });
            }
        });

        sbTimePreviewVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, so the Runnable's own setProgress calls (fromUser
                // false) don't feed back into the player. The progress value is passed straight to
                // seekTo.
                if (fromUser) {
                    if (player != null) {
                        playbackPosition = progress;
                        player.seekTo(progress);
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

    /*Trở về fragment trước đó (Gallery hoặc Home)*/
    private void returnHomeFragment() {
        // The "Video" argument picks the destination: true goes to the gallery, otherwise home.
        // Without storage permission it asks for it and stays on this screen, and with null
        // arguments or no activity it does nothing.
        if (getArguments() != null) {
            boolean fromGallery = getArguments().getBoolean("Video", false);
            if (getActivity() != null) {
                if (!checkPermission(REQUEST_STORAGE_PERMISSION)) {
                    requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
                } else {
                    if (fromGallery) {
                        changeFragment(FragmentGallery.newInstance(), "Gallery", null);
                    } else {
                        changeFragment(FragmentHome.newInstance(), "HomeVideo", null);
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        /*Bỏ tỉ lệ khung hình cố định nếu là video chiều dọc*/
        if(getVideo() != null) {
            // A video narrower than it is tall drops the fixed aspect ratio of the container. For
            // example, 1080x1920 clears the ratio and 1920x1080 keeps it.
            if (getVideo().getWidthVideo() < getVideo().getHeightVideo()) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutVideoViewPreview.getLayoutParams();
                params.dimensionRatio = null;
                layoutVideoViewPreview.setLayoutParams(params);
            }
        }
        setUpPlayer();
        if (handler == null) {
            // Created on the thread running initView, so the posted Runnable runs on that thread's
            // looper.
            handler = new Handler();
        }

        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        long currentPosition = player.getCurrentPosition();
                        tvCurrentPositionPreviewVideo.setText(TimeUtils.formatTime(currentPosition));
                        sbTimePreviewVideo.setProgress((int) currentPosition);
                    }
                    // Reschedules itself every 100 ms until onPause removes it.
                    handler.postDelayed(this, 100);
                }
            };
        }

        adView = AdsUtils.INSTANCE.loadAdmobBannerTo(getContext(), bannerView, AdSize.BANNER);

        Long timestamp = PrefHelper.Companion.getInstance(getActivity()).getLong("TIMESTAMPSAVE", 0L);
        // Counts each setup of this screen's view. The dialog is offered only while the
        // incremented count is below 10, so a stored 9 becomes 10 and shows nothing.
        int count =  PrefHelper.Companion.getInstance(getActivity()).getInt(PrefHelper.Companion.getCOUNT_RATE(),0) + 1 ;
        PrefHelper.Companion.getInstance(getActivity()).putInt(PrefHelper.Companion.getCOUNT_RATE(),count);
        rate = PrefHelper.Companion.getInstance(getActivity()).getBoolean(PrefHelper.Companion.getRATE(),false);
        if(!rate && count < 10) {
            getActivity().runOnUiThread(() -> {
                // Shows the dialog the first time (timestamp 0) or once 86,400,000 ms (24 hours)
                // have passed since the last one, then saves the show time.
                if(timestamp == 0 || System.currentTimeMillis() - timestamp >= 86400000) {
                    new RateDialog(getActivity()).show();
                    PrefHelper.Companion.getInstance(getActivity()).putLong("TIMESTAMPSAVE", System.currentTimeMillis());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The banner is destroyed together with the fragment.
        if(adView != null){adView.destroy();}
    }

    private void setUpPlayer() {
       if( getVideo() != null) {
           try {
               // The title is the text between the last '/' and the last '.', so "/x/clip.mp4"
               // gives "clip". A path with no '.' after the last '/' makes the end index smaller
               // than the start, which throws and leaves the title unchanged.
               String title = getVideo().getPath().substring(getVideo().getPath().lastIndexOf("/") + 1, getVideo().getPath().lastIndexOf("."));
               tvTitlePreviewVideo.setText(title);
           }catch (StringIndexOutOfBoundsException e){ e.printStackTrace();}

           tvDurationPreviewVideo.setText(TimeUtils.formatTime(TimeUtils.getDurationFile(getVideo().getPath())));

           layoutPreviewVideo.setVisibility(View.VISIBLE);

           sbTimePreviewVideo.setProgress(0);
           // The seek bar range runs from 0 to the file duration cast to int, and its progress is
           // passed directly to seekTo.
           sbTimePreviewVideo.setMax((int) TimeUtils.getDurationFile(getVideo().getPath()));
       }
    }

    /*Tạm dừng video theo cuộc gọi nếu có !*/
    @Override
    protected void isCallingOrAlarm(boolean isCallingOrAlarm) {
        // When the call or alarm ends, playback resumes from the saved position with the play
        // state saved when it began.
        if (player != null) {
            if (!isCallingOrAlarm) {
                player.seekTo(playbackPosition);
                player.setPlayWhenReady(isPlaying);
                player.setVolume(1.0f);
            } else {
                /*Giảm âm lượng*/
                player.setVolume(0.1f);
                /*Lưu lại vị trí playback hiện tại*/
                playbackPosition = player.getCurrentPosition();
                // Saved before pausing, because after setPlayWhenReady(false) the flag would read
                // false and the video would stay paused when the call ends.
                isPlaying = player.getPlayWhenReady();
                /*Tạm dừng video*/
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (player != null) {
            // Runs after onStart prepared the media with a position reset, so this seek restores
            // where playback was.
            player.seekTo(playbackPosition);
            player.setPlayWhenReady(isPlaying); //Nếu video được play trước đó thì sẽ play lại
        }
        /*Resume Runnable khi khởi tạo*/
        if (mRunnable != null) {
            // Starts the position updates; onPause removes them, so each resume runs one chain of
            // posts.
            handler.post(mRunnable);
        }

        // Refreshed on every resume as well as in initView.
        rate = PrefHelper.Companion.getInstance(getActivity()).getBoolean(PrefHelper.Companion.getRATE(),false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds a fresh player after onStop released the previous one.
        initializePlayer();

        /*PlayerView Start*/
        if (videoViewPreview != null) {
            videoViewPreview.onResume();
        }
    }


    /*Khởi tạo Player*/

    private void initializePlayer() {
        if( getActivity() != null ) {
            // Keeps one player at a time; if a player is still present, only the media is prepared
            // again.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(
                        getActivity(),
                        new DefaultRenderersFactory(getActivity()),
                        new DefaultTrackSelector(),
                        new DefaultLoadControl()
                );

                player.addListener(eventListener);

                videoViewPreview.setPlayer(player);
                player.seekTo(currentWindow, playbackPosition);
                player.setPlayWhenReady(playWhenReady);
            }
        }
        if( getVideo() != null) {
            Uri uri = Uri.fromFile(new File(getVideo().getPath()));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getActivity(), "test")).createMediaSource(uri);
            // resetPosition is true and resetState false, so the seekTo above gives way to the
            // default start position; onResume seeks again afterwards.
            player.prepare(videoSource, true, false);
        }
    }

       /* Release Player*/

    private void releasePlayer() {
        if (player != null) {
            // Saves position, window and play flag so the next initializePlayer starts from them.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            // Read before pausing; reversing these lines would always record the video as paused.
            isPlaying = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false); //Pausing
        }

        if (mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        if (videoViewPreview != null) {
            videoViewPreview.onPause();
        }
        // Released here, so the player exists only between onStart and onStop.
        releasePlayer();
        super.onStop();
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_preview_video;
    }

       /* Listener Player: tua về đầu khi video kết thúc*/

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
            // When playback ends, the player is rewound to the start.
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
}

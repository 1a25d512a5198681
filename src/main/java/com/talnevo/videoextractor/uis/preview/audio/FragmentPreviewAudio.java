/*
 * Audio preview screen. initView prepares a MediaPlayer for the path in newInstance's arguments,
 * shows its length and starts the waveform decode, and addEvents wires the buttons. One Handler
 * carries both the 100 ms refresh loop and the decoded waveform back to the UI. onResume starts
 * the loop, onPause pauses playback and stops it, and onDestroyView clears the handler and
 * releases the player. updatePosition, seekBy and the play button all check for a null player,
 * which also covers a file that failed to prepare.
 */
package com.talnevo.videoextractor.uis.preview.audio;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import butterknife.BindView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.io.DeleteItem;
import com.talnevo.videoextractor.io.ShareItem;
import com.talnevo.videoextractor.models.Audio;
import com.talnevo.videoextractor.uis.delete.DialogDeleteItem;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.utils.AdsUtils;
import com.talnevo.videoextractor.utils.FFmpegUtils;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.talnevo.videoextractor.widgets.MarkerView;
import com.talnevo.videoextractor.widgets.WaveformView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

/**
 * Plays one audio file with play/pause, rewind and forward, and shows its waveform (decoded by
 * FFmpeg to 8 kHz mono PCM in the temp folder) with the playback position. Close, share and
 * delete as in the video preview.
 */
public class FragmentPreviewAudio extends BaseFragment {

    @BindView(R.id.ivClosePreviewAudio)
    ImageAnimClick ivClosePreviewAudio;
    @BindView(R.id.tvTitlePreviewAudio)
    TextView tvTitlePreviewAudio;
    @BindView(R.id.ivDeletePreviewAudio)
    ImageAnimClick ivDeletePreviewAudio;
    @BindView(R.id.ivSharePreviewAudio)
    ImageAnimClick ivSharePreviewAudio;
    @BindView(R.id.tvCurrentAudio)
    TextView tvCurrentAudio;
    @BindView(R.id.ivRewind)
    ImageAnimClick ivRewind;
    @BindView(R.id.ivButtonPlayAudio)
    ImageAnimClick ivButtonPlayAudio;
    @BindView(R.id.ivForward)
    ImageAnimClick ivForward;
    @BindView(R.id.tvDurationAudio)
    TextView tvDurationAudio;
    @BindView(R.id.waveform)
    WaveformView mWaveformView;
    @BindView(R.id.startmarker)
    MarkerView mStartMarker;
    @BindView(R.id.endmarker)
    MarkerView mEndMarker;
    @BindView(R.id.vDisableTouchWaveView)
    View vDisableTouchWaveView;
    @BindView(R.id.bannerpreviewAudio)
    RelativeLayout bannerView;

    private static final String KEY_AUDIO = "Audio";
    /**
     * Rewind and forward step in ms.
     */
    private static final int SEEK_STEP = 5000;
    /**
     * Number of peak levels the decoded samples are reduced to.
     */
    private static final int LEVEL_COUNT = 1000;

    private MediaPlayer mediaPlayer;
    /**
     * Length in ms, read from the file rather than the player. It divides the position for the
     * waveform and bounds seeks when the player reports no length. At 0 the waveform position is
     * never moved.
     */
    private long durationAudio;
    /**
     * Bound to the looper of the thread that builds the fragment. Both the refresh loop and the
     * waveform result are posted through it, and onDestroyView removes whatever is still pending.
     */
    private final Handler handler = new Handler();
    // Update current time and waveform position
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();
            // Reschedules itself every 100 ms, ten updates a second, until onPause or
            // onDestroyView removes it.
            handler.postDelayed(this, 100);
        }
    };
    /**
     * One timestamp shared by back, close, share and delete: a tap within 1000 ms of any of them
     * is ignored.
     */
    private long mLastClickTime = 0;
    AdView adView;

    public static FragmentPreviewAudio newInstance(Audio audio) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_AUDIO, audio);
        FragmentPreviewAudio fragment = new FragmentPreviewAudio();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null when there are no arguments; callers check this before using the path.
     */
    private Audio getAudio() {
        return getArguments() != null ? (Audio) getArguments().getSerializable(KEY_AUDIO) : null;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_preview_audio;
    }

    @Override
    public void initView() {
        Audio audio = getAudio();
        if (audio != null) {
            String path = audio.getPath();
            try {
                // The title is the text between the last slash and the last dot, so "/a/song.mp3"
                // gives "song". With no dot, or a dot only before the last slash, substring throws
                // and the title stays unset.
                tvTitlePreviewAudio.setText(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                // prepare is synchronous, so the player is ready, or has thrown, before anything
                // below uses it.
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(mp -> {
                    // At the end the player rewinds to 0 and shows the play icon, so the next tap
                    // plays from the start.
                    mp.seekTo(0);
                    ivButtonPlayAudio.setImageResource(R.drawable.ic_play);
                    updatePosition();
                });
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure the player is released and nulled; the duration and waveform
                // below still load.
                mediaPlayer.release();
                mediaPlayer = null;
            }

            durationAudio = TimeUtils.getDurationFile(path);
            tvDurationAudio.setText(TimeUtils.formatTime(durationAudio));
            loadWaveform(path);
        }
        tvCurrentAudio.setText(TimeUtils.formatTime(0));
        ivButtonPlayAudio.setImageResource(R.drawable.ic_play);

        // The returned banner is kept so that onDestroy can destroy it.
        adView = AdsUtils.INSTANCE.loadAdmobBannerTo(getContext(), bannerView, AdSize.BANNER);
    }

    /**
     * Decodes the file to raw PCM with FFmpeg, then reduces it to peak levels off the main thread.
     */
    private void loadWaveform(String path) {
        // One fixed temp name: "-y" overwrites any earlier file, and the file is deleted after
        // each read.
        File pcm = new File(PathUtils.getPathTemp(), "waveform.pcm");
        // Mono, 8000 samples a second, raw signed 16-bit little-endian, so 2 bytes per sample. For
        // example, a 60 s file gives 480,000 samples, or 960,000 bytes.
        String[] command = {"-y", "-i", path, "-ac", "1", "-ar", "8000", "-f", "s16le", pcm.getAbsolutePath()};
        FFmpegUtils.executeAsync((returnCode, output) -> {
            // A failed decode removes any partial output and leaves the waveform empty.
            if (returnCode != RETURN_CODE_SUCCESS) {
                pcm.delete();
                return;
            }
            // Reading and reducing the samples run on their own thread; only setLevels goes back
            // through the handler.
            new Thread(() -> {
                float[] levels = readLevels(pcm);
                pcm.delete();
                handler.post(() -> {
                    // The fragment may have been removed while decoding; in that case the levels
                    // are dropped.
                    if (isAdded() && mWaveformView != null && levels != null) {
                        mWaveformView.setLevels(levels);
                    }
                });
            }).start();
        }, command);
    }

    /**
     * @return peak of each of up to LEVEL_COUNT equal segments of 16-bit little-endian samples,
     * scaled so the loudest is 1; null when the file can't be read or holds no sample
     */
    private static float[] readLevels(File pcm) {
        byte[] data = new byte[(int) pcm.length()];
        try (FileInputStream in = new FileInputStream(pcm)) {
            int read = 0;
            // read may return fewer bytes than asked, so it loops. It stops early at end of
            // stream, which leaves the remaining bytes zero.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            return null;
        }
        ShortBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // asShortBuffer counts whole 2-byte samples, so an odd trailing byte is dropped.
        int total = samples.remaining();
        int count = Math.min(LEVEL_COUNT, total);
        if (count == 0) {
            return null;
        }
        float[] levels = new float[count];
        // Starting at 1 keeps the division below off zero, so silence gives all levels 0.
        float max = 1;
        for (int i = 0; i < count; i++) {
            // The bounds split the samples as evenly as integers allow, and the long product
            // avoids int overflow. For example, with 2500 samples and 1000 levels, segment 0 is
            // [0,2) and segment 1 is [2,5), so sizes alternate between 2 and 3.
            int from = (int) ((long) i * total / count);
            int to = (int) ((long) (i + 1) * total / count);
            int peak = 0;
            for (int j = from; j < to; j++) {
                // The short is widened to int before abs, so -32768 gives 32768.
                peak = Math.max(peak, Math.abs(samples.get(j)));
            }
            levels[i] = peak;
            max = Math.max(max, peak);
        }
        for (int i = 0; i < count; i++) {
            // For example, peaks of 16384 and 32768 become 0.5 and 1.
            levels[i] /= max;
        }
        return levels;
    }

    private void updatePosition() {
        if (mediaPlayer != null) {
            int position = mediaPlayer.getCurrentPosition();
            tvCurrentAudio.setText(TimeUtils.formatTime(position));
            if (durationAudio > 0) {
                // Fraction played; for example, 30,000 ms of 120,000 ms gives 0.25.
                mWaveformView.setPlayback((float) position / durationAudio);
            }
        }
    }

    private void seekBy(int delta) {
        if (mediaPlayer != null) {
            // The player's own length wins, and the file length is the fallback when the player
            // reports 0 or less. For example, rewinding at 3000 ms gives max(0, -2000) = 0, and
            // forwarding at 118,000 of 120,000 clamps to 120,000.
            int duration = mediaPlayer.getDuration() > 0 ? mediaPlayer.getDuration() : (int) durationAudio;
            mediaPlayer.seekTo(Math.max(0, Math.min(mediaPlayer.getCurrentPosition() + delta, duration)));
            updatePosition();
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The icon is reset even if nothing was playing, so callers use this method to show a
        // stopped state.
        ivButtonPlayAudio.setImageResource(R.drawable.ic_play);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addEvents() {
        // Passing this fragment as owner means the callback handles back only while the fragment
        // is started, and it is removed on destroy.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                returnFragment();
            }
        });

        ivClosePreviewAudio.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            returnFragment();
        });

        ivSharePreviewAudio.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getAudio() != null) {
                try {
                    ShareItem.shareItem(getActivity(), new File(getAudio().getPath()));
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
            }
        });

        ivDeletePreviewAudio.setOnClickListener(v -> {
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getActivity() != null && getAudio() != null) {
                DialogDeleteItem dialog = DialogDeleteItem.newInstance();
                dialog.show(getActivity().getSupportFragmentManager(), "Delete");
                // The callback is set after show; show commits a fragment transaction, so the
                // callback is in place before Delete can be tapped.
                dialog.setCallback(() -> {
                    // Playback stops before the file is removed.
                    pauseAudio();
                    // Removes the file and its media store row, using the path from the arguments
                    // again.
                    DeleteItem.deleteItems(getActivity(), new File(getAudio().getPath()));
                    dialog.dismiss();
                    returnFragment();
                });
            }
        });

        ivButtonPlayAudio.setOnClickListener(v -> {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                pauseAudio();
            } else {
                mediaPlayer.start();
                ivButtonPlayAudio.setImageResource(R.drawable.ic_pause);
            }
        });

        ivRewind.setOnClickListener(v -> seekBy(-SEEK_STEP));
        ivForward.setOnClickListener(v -> seekBy(SEEK_STEP));

        // The waveform only shows the position: the overlay takes every touch off it.
        vDisableTouchWaveView.setOnTouchListener((v, event) -> true);
    }

    /**
     * Home, as the video preview after an extraction. Without storage permission it asks for it
     * and stays.
     */
    private void returnFragment() {
        if (getActivity() != null) {
            if (!checkPermission(REQUEST_STORAGE_PERMISSION)) {
                requestPermission(REQUEST_STORAGE_PERMISSION, getString(R.string.err_permission_storage));
            } else {
                changeFragment(FragmentHome.newInstance(), "HomeVideo", null);
            }
        }
    }

    /* Pause on a call or alarm */
    @Override
    protected void isCallingOrAlarm(boolean isCallingOrAlarm) {
        // This only pauses; playback doesn't resume when the call or alarm ends.
        if (isCallingOrAlarm) {
            pauseAudio();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first update runs at once, so the current time shows right away on return.
        handler.post(mRunnable);
    }

    @Override
    public void onPause() {
        // Pausing first stops audio while the screen is hidden; removing the runnable stops
        // updates until onResume.
        pauseAudio();
        handler.removeCallbacks(mRunnable);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Drops every pending post, the refresh loop included, before releasing the player that
        // updatePosition reads.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the banner's ad resources once the fragment itself is destroyed.
        if (adView != null) {
            adView.destroy();
        }
    }
}

// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.SimpleExoPlayer: a plain player that
// decodes nothing. It keeps position, play-when-ready, volume and speed, takes the duration from the
// prepared file, moves the position with the clock while playing and reports STATE_ENDED at the end.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library, nothing is decoded or buffered: prepare goes straight to STATE_READY within
 * the call, never through STATE_BUFFERING, so any state event reaches listeners before prepare
 * returns.
 */
public class SimpleExoPlayer implements Player {

    /** Duration before a file is prepared or when it cannot be read. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnd;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private float speed = 1f;
    private long duration = TIME_UNSET;
    /** Position at {@link #baseTime} (uptime ms); it advances from there while playing. */
    private long position;
    private long baseTime;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        rebase();
        duration = TIME_UNSET;
        // Only a ProgressiveMediaSource gets a duration; any other source leaves getDuration at
        // TIME_UNSET, so no end is ever scheduled for it.
        if (mediaSource instanceof ProgressiveMediaSource) {
            duration = readDuration((ProgressiveMediaSource) mediaSource);
        }
        if (resetPosition) {
            position = 0;
        }
        changeState(STATE_READY);
    }

    private long readDuration(ProgressiveMediaSource source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = source.uri;
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(source.context != null ? source.context : context, uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? TIME_UNSET : (long) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!advancing()) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - baseTime) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        schedule();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        rebase();
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        if (state == STATE_ENDED) {
            changeState(STATE_READY);
        } else {
            schedule();
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * The volume is only kept and returned; no sound is played, so unlike the library it changes
     * nothing audible.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        rebase();
        speed = playbackParameters == null ? 1f : playbackParameters.speed;
        schedule();
    }

    public void stop() {
        rebase();
        changeState(STATE_IDLE);
    }

    public void release() {
        rebase();
        handler.removeCallbacks(endCheck);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean advancing() {
        return playWhenReady && state == STATE_READY;
    }

    /** Fixes the current position as the base, so a change of state or speed counts from now. */
    private void rebase() {
        position = getCurrentPosition();
        baseTime = SystemClock.uptimeMillis();
    }

    private void changeState(int newState) {
        boolean changed = state != newState;
        state = newState;
        schedule();
        if (changed) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        }
    }

    /** Posts the end check for when the position reaches the duration (at least 10 ms on). */
    private void schedule() {
        handler.removeCallbacks(endCheck);
        if (advancing() && duration > 0 && speed > 0) {
            long delay = (long) Math.ceil((duration - position) / speed);
            handler.postDelayed(endCheck, Math.max(delay, 10));
        }
    }

    private void checkEnd() {
        if (!advancing() || duration <= 0) {
            return;
        }
        if (getCurrentPosition() >= duration) {
            position = duration;
            changeState(STATE_ENDED);
        } else {
            schedule();
        }
    }
}

// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.PlaybackParameters: the playback speed.
package com.google.android.exoplayer2;

public class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}

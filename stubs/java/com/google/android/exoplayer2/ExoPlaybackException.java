// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.ExoPlaybackException.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}

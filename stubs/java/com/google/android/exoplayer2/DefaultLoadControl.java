// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.DefaultLoadControl (no buffering to control here).
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}

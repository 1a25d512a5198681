// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.trackselection.DefaultTrackSelector (no tracks are selected here).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}

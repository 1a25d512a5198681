// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.source.TrackGroupArray (passed to listeners; nothing is read from it).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}

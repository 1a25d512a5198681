// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.upstream.DataSourceFactory.
package com.google.android.exoplayer2.upstream;

public interface DataSourceFactory {
}

// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory:
// keeps the context media are opened with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSourceFactory {

    public final Context context;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
    }
}

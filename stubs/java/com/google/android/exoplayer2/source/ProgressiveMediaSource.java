// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.source.ProgressiveMediaSource: a media
// file given by its Uri.
package com.google.android.exoplayer2.source;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Unlike the library, this source keeps only the Uri and, for a DefaultDataSourceFactory, its
 * context; the factory itself is never used to read data.
 */
public class ProgressiveMediaSource implements MediaSource {

    public final Uri uri;
    public final Context context;

    ProgressiveMediaSource(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    public static class Factory {
        private final DataSourceFactory dataSourceFactory;

        public Factory(DataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            Context context = dataSourceFactory instanceof DefaultDataSourceFactory
                    ? ((DefaultDataSourceFactory) dataSourceFactory).context : null;
            return new ProgressiveMediaSource(uri, context);
        }
    }
}

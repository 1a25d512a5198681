// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.DefaultRenderersFactory (nothing is rendered here).
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}

// Stand-in for ExoPlayer 2.x's com.google.android.exoplayer2.ui.PlayerView: a plain view; the player
// renders nothing, so there is no picture to show.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}

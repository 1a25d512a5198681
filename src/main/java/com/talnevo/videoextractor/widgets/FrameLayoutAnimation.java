package com.talnevo.videoextractor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Frame layout that gets a ripple background whenever a click listener is set, like TextViewAnimation.
 */
public class FrameLayoutAnimation extends FrameLayout {

    public FrameLayoutAnimation(Context context) {
        super(context);
    }

    public FrameLayoutAnimation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutAnimation(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The background is replaced before the listener is stored, as in TextViewAnimation.
        TextViewAnimation.setBackground(getContext(), this);
        super.setOnClickListener(l);
    }
}

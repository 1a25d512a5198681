package com.talnevo.videoextractor.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that gets a ripple background whenever a click listener is set, like TextViewAnimation.
 */
public class ImageAnimClick extends AppCompatImageView {

    public ImageAnimClick(Context context) {
        super(context);
    }

    public ImageAnimClick(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageAnimClick(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The background is replaced before the listener is stored, as in TextViewAnimation.
        TextViewAnimation.setBackground(getContext(), this);
        super.setOnClickListener(l);
    }
}

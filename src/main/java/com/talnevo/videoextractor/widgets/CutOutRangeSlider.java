package com.talnevo.videoextractor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * RangeSlider for cutting out: the part between the thumbs is the part removed, so it is the one
 * highlighted, and the rest stays clear.
 */
public class CutOutRangeSlider extends RangeSlider {

    public CutOutRangeSlider(Context context) {
        super(context);
    }

    public CutOutRangeSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawRange(Canvas canvas, float start, float end) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88F44336);
        canvas.drawRect(start, 0, end, getHeight(), paint);
    }

    @Override
    protected int thumbColor() {
        return 0xFFF44336;
    }
}

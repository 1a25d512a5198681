package com.talnevo.videoextractor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Marker set at an edge of the waveform: a vertical line down its middle with a round handle at
 * the bottom.
 */
public class MarkerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC107);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float radius = getWidth() / 2f;
        float line = Math.max(2f, getWidth() / 8f);
        canvas.drawRect(cx - line / 2, 0, cx + line / 2, getHeight() - radius, paint);
        canvas.drawCircle(cx, getHeight() - radius, radius, paint);
    }
}

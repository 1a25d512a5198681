package com.talnevo.videoextractor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Draws peak levels (0..1, spread over the width) mirrored around the middle, the played part in
 * another colour, and a line at the playback position.
 */
public class WaveformView extends View {
    private final Paint paint = new Paint();
    private float[] levels;
    private float playback;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1f);
    }

    public void setLevels(float[] levels) {
        this.levels = levels;
        invalidate();
    }

    private boolean hasLevels() {
        return levels != null && levels.length > 0;
    }

    /**
     * @param fraction playback position over the duration, 0..1
     */
    public void setPlayback(float fraction) {
        playback = Math.max(0f, Math.min(fraction, 1f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centre = getHeight() / 2f;
        float playX = playback * width;
        paint.setColor(0xFF9E9E9E);
        canvas.drawLine(0, centre, width, centre, paint);
        if (hasLevels()) {
            for (int x = 0; x < width; x++) {
                // Each pixel column shows the highest level of the segments that fall on it.
                int from = (int) ((long) x * levels.length / width);
                int to = Math.max(from + 1, (int) ((long) (x + 1) * levels.length / width));
                float peak = 0;
                for (int i = from; i < to && i < levels.length; i++) {
                    peak = Math.max(peak, levels[i]);
                }
                float h = peak * (centre - 1);
                paint.setColor(x < playX ? 0xFFFFC107 : 0xFF3F51B5);
                canvas.drawLine(x + 0.5f, centre - h, x + 0.5f, centre + h + 1, paint);
            }
        }
        paint.setColor(0xFFF44336);
        canvas.drawRect(playX - 1, 0, playX + 1, getHeight(), paint);
    }
}

// Stand-in for WaveLoadingView's me.itangqi.waveloadingview.WaveLoadingView: a plain view whose fill
// rises from the bottom with setProgressValue (0..100); no wave animation.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills a flat rectangle up from the bottom by progress, without the library's wave animation.
 */
public class WaveLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressValue;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() * (100 - progressValue) / 100f;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}

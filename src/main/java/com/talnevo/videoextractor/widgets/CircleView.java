package com.talnevo.videoextractor.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnevo.videoextractor.R;

/**
 * A translucent filled circle centred in the view. After startAnimation() its radius pulses
 * between 80% and 100% of the largest circle that fits, until the view leaves the window.
 */
public class CircleView extends View {
    private static final float MIN_SCALE = 0.8f;
    private static final long PULSE_DURATION = 1000;

    private Paint mPaint;
    private float mScale = 1f;
    private ValueAnimator mAnimator;

    public CircleView(Context context) {
        super(context);
        init(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        // About 30% opaque, so two circles stacked on each other stay apart.
        mPaint.setAlpha(80);
    }

    /**
     * Starts the endless pulse. A second call while it runs does nothing.
     */
    public void startAnimation() {
        if (mAnimator != null && mAnimator.isStarted()) return;
        mAnimator = ValueAnimator.ofFloat(MIN_SCALE, 1f);
        mAnimator.setDuration(PULSE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.addUpdateListener(animation -> {
            mScale = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * mScale;
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator would otherwise keep running, and keep this view, after the screen is gone.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }
}

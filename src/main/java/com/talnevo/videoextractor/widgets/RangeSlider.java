package com.talnevo.videoextractor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Two draggable thumbs over a track of tickCount ticks (indexes 0..tickCount). The left thumb's x
 * (its left edge) runs over 0..width - 2 * thumbWidth, the right thumb's x over
 * thumbWidth..width - thumbWidth; both at the same index sit side by side, so an index maps to
 * x = index / tickCount * (width - 2 * thumbWidth), plus thumbWidth for the right thumb.
 */
public class RangeSlider extends View {
    private static final int DEFAULT_TICK_COUNT = 100;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private long tickCount = DEFAULT_TICK_COUNT;
    private long leftIndex = 0;
    private long rightIndex = DEFAULT_TICK_COUNT;
    private float xLeft;
    private float xRight;
    private boolean leftPressed;
    private boolean rightPressed;
    private float lastTouchX;
    private OnRangeChangeListener mListener;

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    /**
     * @throws IllegalArgumentException when the count is not positive (e.g. an unreadable duration)
     */
    public void setTickCount(long count) {
        if (count <= 0) {
            throw new IllegalArgumentException("Tick count must be positive: " + count);
        }
        tickCount = count;
        resetThumb(leftIndex, rightIndex);
    }

    /**
     * @throws IllegalArgumentException when the indexes are outside 0..tickCount or reversed
     */
    public void setRangeIndex(long left, long right) {
        if (left < 0 || right > tickCount || left > right) {
            throw new IllegalArgumentException("Range " + left + ".." + right + " outside 0.." + tickCount);
        }
        resetThumb(left, right);
    }

    /**
     * Puts the thumbs at the given indexes, clamped to 0..tickCount.
     */
    public void resetThumb(long left, long right) {
        leftIndex = Math.max(0, Math.min(left, tickCount));
        rightIndex = Math.max(leftIndex, Math.min(right, tickCount));
        updateXFromIndex();
        invalidate();
    }

    public long getLeftIndex() {
        return leftIndex;
    }

    public long getRightIndex() {
        return rightIndex;
    }

    /**
     * @return {x of the left thumb's left edge, x of the right thumb's left edge} in pixels
     */
    public float[] getXThumb() {
        return new float[]{xLeft, xRight};
    }

    public float getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Moves the left thumb to x (clamped before the right thumb). Ignored until the view has a size.
     */
    public void setXLeftThumb(float x) {
        if (trackLength() <= 0) return;
        xLeft = Math.max(0, Math.min(x, xRight - thumbWidth));
        leftIndex = Math.round(xLeft / trackLength() * tickCount);
        invalidate();
    }

    /**
     * Moves the right thumb to x (clamped after the left thumb). Ignored until the view has a size.
     */
    public void setXRightThumb(float x) {
        if (trackLength() <= 0) return;
        xRight = Math.max(xLeft + thumbWidth, Math.min(x, getWidth() - thumbWidth));
        rightIndex = Math.round((xRight - thumbWidth) / trackLength() * tickCount);
        invalidate();
    }

    /**
     * True while the left thumb is the one being dragged.
     */
    public boolean isLeftThumpPressed() {
        return leftPressed;
    }

    private float trackLength() {
        return getWidth() - 2 * thumbWidth;
    }

    private void updateXFromIndex() {
        float track = Math.max(0, trackLength());
        xLeft = track * leftIndex / tickCount;
        xRight = track * rightIndex / tickCount + thumbWidth;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateXFromIndex();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = thumbWidth;
                boolean onLeft = x >= xLeft - slop && x <= xLeft + thumbWidth + slop;
                boolean onRight = x >= xRight - slop && x <= xRight + thumbWidth + slop;
                // Where both are in reach, the nearer thumb's centre wins.
                if (onLeft && onRight) {
                    onLeft = Math.abs(x - (xLeft + thumbWidth / 2)) <= Math.abs(x - (xRight + thumbWidth / 2));
                    onRight = !onLeft;
                }
                leftPressed = onLeft;
                rightPressed = onRight;
                if (!leftPressed && !rightPressed) return false;
                lastTouchX = x;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (leftPressed) {
                    setXLeftThumb(xLeft + x - lastTouchX);
                } else if (rightPressed) {
                    setXRightThumb(xRight + x - lastTouchX);
                } else {
                    return false;
                }
                lastTouchX = x;
                if (mListener != null) mListener.onRangeChange(this, leftIndex, rightIndex);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = leftPressed || rightPressed;
                leftPressed = false;
                rightPressed = false;
                return handled;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRange(canvas, xLeft + thumbWidth, xRight);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor());
        canvas.drawRect(xLeft, 0, xLeft + thumbWidth, getHeight(), paint);
        canvas.drawRect(xRight, 0, xRight + thumbWidth, getHeight(), paint);
        // A grip line in the middle of each thumb.
        paint.setColor(Color.WHITE);
        float grip = thumbWidth / 6;
        canvas.drawRect(xLeft + thumbWidth / 2 - grip / 2, getHeight() / 3f, xLeft + thumbWidth / 2 + grip / 2, getHeight() * 2 / 3f, paint);
        canvas.drawRect(xRight + thumbWidth / 2 - grip / 2, getHeight() / 3f, xRight + thumbWidth / 2 + grip / 2, getHeight() * 2 / 3f, paint);
    }

    /**
     * Trim: the kept part between the thumbs is framed, the rest is dimmed.
     */
    protected void drawRange(Canvas canvas, float start, float end) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, start - thumbWidth, getHeight(), paint);
        canvas.drawRect(end + thumbWidth, 0, getWidth(), getHeight(), paint);
        paint.setColor(thumbColor());
        float border = thumbWidth / 4;
        canvas.drawRect(start, 0, end, border, paint);
        canvas.drawRect(start, getHeight() - border, end, getHeight(), paint);
    }

    protected int thumbColor() {
        return 0xFFFFC107;
    }

    public interface OnRangeChangeListener {
        void onRangeChange(RangeSlider slider, long leftIndex, long rightIndex);
    }
}

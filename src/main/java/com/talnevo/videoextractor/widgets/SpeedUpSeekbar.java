/*
 * A compound view that inflates a layout holding a SeekBar, a speed label and thirteen segment
 * views, and turns the bar's integer step into a playback-speed multiplier from 1.0 to 4.0 in 0.25
 * increments. It registers itself as its own SeekBar's listener. On each change it recolors the
 * segments for user drags, computes the multiplier, forwards it to the optional outer listener and
 * then rewrites the label. setMax and setProgress pass straight through to the inner bar.
 */
package com.talnevo.videoextractor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talnevo.videoextractor.R;

public class SpeedUpSeekbar extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar sbSpeedUp;
    private TextView tvLabelSpeed;
    private View[] segments;
    /**
     * Stays null until setSpeedUpListener is called, and every forwarding call checks for null
     * first.
     */
    private ISpeedUpBarListener mListener;

    public SpeedUpSeekbar(Context context) {
        super(context);
        init(context, null);
    }

    public SpeedUpSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpeedUpSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setSpeedUpListener(ISpeedUpBarListener mListener) {
        this.mListener = mListener;
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout's children to this view, so it must run before the findViewById
        // lookups below.
        inflate(context, R.layout.speed_up_seekbar, this);
        sbSpeedUp = findViewById(R.id.sbSpeedUp);
        tvLabelSpeed = findViewById(R.id.tvLabelSpeed);
        // Starts at the step-0 rate. A later setProgress that changes the value refreshes it
        // through onProgressChanged.
        tvLabelSpeed.setText("x 1.0");
        // Thirteen segments match steps 0..12.
        segments = new View[13];
        segments[0] = findViewById(R.id.v1);
        segments[1] = findViewById(R.id.v2);
        segments[2] = findViewById(R.id.v3);
        segments[3] = findViewById(R.id.v4);
        segments[4] = findViewById(R.id.v5);
        segments[5] = findViewById(R.id.v6);
        segments[6] = findViewById(R.id.v7);
        segments[7] = findViewById(R.id.v8);
        segments[8] = findViewById(R.id.v9);
        segments[9] = findViewById(R.id.v10);
        segments[10] = findViewById(R.id.v11);
        segments[11] = findViewById(R.id.v12);
        segments[12] = findViewById(R.id.v13);
        sbSpeedUp.setOnSeekBarChangeListener(this);
    }

    /**
     * Steps outside 1..12 fall to the default 1.0 multiplier in both switches.
     */
    public void setMax(int max) {
        sbSpeedUp.setMax(max);
    }

    public void setProgress(int progress) {
        sbSpeedUp.setProgress(progress);
    }

    /**
     * Returns the raw step index, not the multiplier.
     */
    public int getIntProgress() {
        return sbSpeedUp.getProgress();
    }

    /**
     * Uses the same table as onProgressChanged, 1 + 0.25 × step for steps 1..12. For example, step
     * 6 gives 2.5, and step 0 or any other value gives 1.0.
     */
    public float getFloatProgress() {
        float speed;
        switch (sbSpeedUp.getProgress()) {
            case 1:
                speed = 1.25f;
                break;
            case 2:
                speed = 1.5f;
                break;
            case 3:
                speed = 1.75f;
                break;
            case 4:
                speed = 2f;
                break;
            case 5:
                speed = 2.25f;
                break;
            case 6:
                speed = 2.5f;
                break;
            case 7:
                speed = 2.75f;
                break;
            case 8:
                speed = 3f;
                break;
            case 9:
                speed = 3.25f;
                break;
            case 10:
                speed = 3.5f;
                break;
            case 11:
                speed = 3.75f;
                break;
            case 12:
                speed = 4f;
                break;
            default:
                speed = 1f;
                break;
        }

        return speed;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Segment i turns yellow when i ≤ progress, so step 0 lights one segment and step 3 lights
        // four. A programmatic setProgress leaves the colors as they were.
        if(fromUser) {
            for(int i = 0; i < segments.length; i++) {
                if(i <= progress) {
                    segments[i].setBackgroundResource(R.color.color_yellow);
                } else {
                    segments[i].setBackgroundResource(R.color.color_white);
                }
            }
        }
        float speedUpRate;
        switch (progress) {
            case 1:
                speedUpRate = 1.25f;
                break;
            case 2:
                speedUpRate = 1.5f;
                break;
            case 3:
                speedUpRate = 1.75f;
                break;
            case 4:
                speedUpRate = 2f;
                break;
            case 5:
                speedUpRate = 2.25f;
                break;
            case 6:
                speedUpRate = 2.5f;
                break;
            case 7:
                speedUpRate = 2.75f;
                break;
            case 8:
                speedUpRate = 3f;
                break;
            case 9:
                speedUpRate = 3.25f;
                break;
            case 10:
                speedUpRate = 3.5f;
                break;
            case 11:
                speedUpRate = 3.75f;
                break;
            case 12:
                speedUpRate = 4f;
                break;
            default:
                speedUpRate = 1f;
                break;
        }
        // The listener receives the multiplier rather than the step, and it is called before the
        // label text changes.
        if(mListener != null) mListener.onProgressChanged(seekBar, speedUpRate, fromUser);
        // Float concatenation prints values such as "x 2.5" or "x 4.0".
        tvLabelSpeed.setText("x " + speedUpRate);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the stop-tracking event is forwarded, because the start event is ignored above.
        if(mListener != null) mListener.onStopTrackingTouch(seekBar);
    }

    /**
     * The float progress parameter carries the computed speed multiplier, not the SeekBar step.
     */
    public interface ISpeedUpBarListener {
        void onProgressChanged(SeekBar seekBar, float progress, boolean fromUser);
        void onStopTrackingTouch(SeekBar seekBar);
    }
}

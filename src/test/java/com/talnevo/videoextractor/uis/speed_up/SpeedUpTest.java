/*
 * Tests the speed-up screen reached from the options menu. Export is disabled until the speed bar
 * moves, and while no purchase is stored a tap starts DialogActivity instead of exporting. After
 * the purchase status is written to PrefHelper and the activity is paused and resumed, export runs
 * through the loading screen to the video preview. Both streams of the result are then probed for
 * the shortened length. slideTo moves the bar with a synthetic down, move and up at the step's x
 * position.
 */
package com.talnevo.videoextractor.uis.speed_up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.bill.DialogActivity;
import com.talnevo.videoextractor.uis.loading.FragmentLoading;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;
import com.talnevo.videoextractor.utils.PrefHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.host.Host;

public class SpeedUpTest extends AppTestBase {

    @Test
    public void exportIsPaidAndKeepsPictureAndSoundTogetherAtTheChosenSpeed() {
        openOptions(clip("DCIM/TestClips/speed.mp4", 320, 240, 4, true));
        tap(view(R.id.tvSpeedUpOptionCompress));
        waitForScreen(FragmentSpeedUp.class, 10000);
        assertFalse(view(R.id.tvCompressSpeed).isEnabled());
        // Step 2 is expected to show the label "x 1.5".
        slideTo(2);
        assertEquals("x 1.5", ((TextView) view(R.id.tvLabelSpeed)).getText().toString());
        Host.screenshot(activity, "speed-up");

        tap(view(R.id.tvCompressSpeed));
        // The unpaid tap launches DialogActivity while the speed-up screen stays in front.
        assertEquals(DialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen() instanceof FragmentSpeedUp);

        // As the purchase flow stores it; the screen reads it when it comes back to the front.
        PrefHelper.Companion.getInstance(activity).putString(PrefHelper.Companion.getSTATUS_PURCHASE(),
                PrefHelper.Companion.getPURCHASE());
        // Cycles the activity through pause and resume so the screen comes back to the front.
        controller.pause().resume();
        tap(view(R.id.tvCompressSpeed));
        // Once paid, no activity is started and export goes straight to the loading screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        waitForScreen(FragmentLoading.class, 10000);
        waitForScreen(FragmentPreviewVideo.class, 60000);
        // Takes the first entry listed in the output folder; listFiles gives no order, so this
        // assumes the folder holds only this export.
        File out = new File(APP_FOLDER, "VideoCompressed").listFiles()[0];
        // A 4 s clip at 1.5× lasts 4 / 1.5 ≈ 2.67 s. Video and audio must both match within 0.15
        // s, so neither stream keeps its original length.
        assertEquals(2.67, Double.parseDouble(probe(out, "v", "duration")), 0.15);
        assertEquals(2.67, Double.parseDouble(probe(out, "a", "duration")), 0.15);
    }

    /** Drags the speed bar's thumb to the given step as a finger would. */
    private void slideTo(int step) {
        SeekBar bar = view(R.id.sbSpeedUp);
        // Maps the step to an x inside the padded track, with the track split into 12 steps. For
        // example, width 600 with 20 px padding on each side gives 20 + 560 × 2 / 12 ≈ 113.3.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / 12f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share the timestamp t and the same point.
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(300);
        // After 300 ms, the progress must equal the step and the export button must be enabled.
        assertEquals(step, bar.getProgress());
        assertTrue(view(R.id.tvCompressSpeed).isEnabled());
    }
}

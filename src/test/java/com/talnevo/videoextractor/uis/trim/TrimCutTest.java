package com.talnevo.videoextractor.uis.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.compress.FragmentCompress;
import com.talnevo.videoextractor.widgets.RangeSlider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.host.Host;

public class TrimCutTest extends AppTestBase {

    @Test
    public void trimKeepsTheRangeAndOpensCompress() {
        openTrim(6);
        Host.screenshot(activity, "trim");
        RangeSlider slider = view(R.id.rsTrim);
        assertFalse(view(R.id.tvNextTrim).isEnabled());
        // Pushed against the right thumb, the left one stops 1 s before it.
        drag(slider, true, slider.getWidth());
        assertEquals("00:01", text(R.id.tvTotalTimeTrim));
        assertEquals("00:05", text(R.id.tvCurrentVideoTrim));
        // Then to about a third: the end stays at the clip's end.
        drag(slider, true, track(slider) * 0.375f);
        assertEquals("00:02", text(R.id.tvCurrentVideoTrim));
        assertEquals("00:06", text(R.id.tvDurationVideoTrim));
        // The command cuts at whole seconds (2..6 s) while the label shows 3.75 s as 00:03.
        assertEquals("00:03", text(R.id.tvTotalTimeTrim));

        File out = export();
        assertEquals(4.0, Double.parseDouble(probe(out, "v", "duration")), 0.5);
        assertFalse(probe(out, "a", "codec_name").isEmpty());
    }

    @Test
    public void cutOutRemovesTheRange() {
        openTrim(6);
        tap(view(R.id.tvCutOut));
        RangeSlider slider = view(R.id.rsCutOut);
        assertTrue(slider.isShown());
        // Both thumbs start together in the middle, and there is nothing to export yet.
        assertEquals("00:06", text(R.id.tvTotalTimeTrim));
        assertFalse(view(R.id.tvNextTrim).isEnabled());
        drag(slider, true, track(slider) * 0.2f);
        drag(slider, false, track(slider) * 0.8f + slider.getThumbWidth());
        Host.screenshot(activity, "cut-out");
        assertEquals("00:01", text(R.id.tvCurrentVideoTrim));
        assertEquals("00:04", text(R.id.tvDurationVideoTrim));
        assertEquals("00:02", text(R.id.tvTotalTimeTrim));

        // 0..1 s and 4..6 s, joined.
        File out = export();
        assertEquals(3.0, Double.parseDouble(probe(out, "v", "duration")), 0.5);
    }

    @Test
    public void cutOutOfAShortClipStaysWithinIt() {
        openTrim(3);
        tap(view(R.id.tvCutOut));
        // 2 s in the middle: 0.5..2.5 s, and nothing cut yet.
        assertEquals("00:02", text(R.id.tvDurationVideoTrim));
        assertEquals("00:03", text(R.id.tvTotalTimeTrim));
        tap(view(R.id.ivReset));
        assertEquals("00:02", text(R.id.tvDurationVideoTrim));
    }

    @Test
    public void aFailedCutOutHidesTheLoadingDialog() {
        openTrim(6);
        tap(view(R.id.tvCutOut));
        // A cut from the very start: FFmpeg refuses the empty first part ("-ss 0 -to 0").
        RangeSlider slider = view(R.id.rsCutOut);
        drag(slider, true, 0);
        tap(view(R.id.tvNextTrim));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("the loading dialog to close", 20000, () -> !loading.isShowing());
    }

    private void openTrim(int seconds) {
        // A keyframe each second, as phone recordings have: the export copies streams.
        File clip = new File(CLIPS, "trim.mp4");
        clip.getParentFile().mkdirs();
        run(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p", "-g", "25", "-shortest", clip.getPath()));
        openOptions(clip);
        tap(view(R.id.tvCutOptionCompress));
        waitForScreen(FragmentTrimCut.class, 10000);
        idle(500);
    }

    private static float track(RangeSlider slider) {
        return slider.getWidth() - 2 * slider.getThumbWidth();
    }

    /** Presses a thumb at its middle, moves it to x and lets go. */
    private static void drag(RangeSlider slider, boolean left, float x) {
        float from = slider.getXThumb()[left ? 0 : 1] + slider.getThumbWidth() / 2;
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, x + slider.getThumbWidth() / 2, x + slider.getThumbWidth() / 2};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0);
            assertTrue(slider.dispatchTouchEvent(event));
            event.recycle();
        }
        idle(300);
    }

    /** Next, then the compress screen opens on the exported file. */
    private File export() {
        tap(view(R.id.tvNextTrim));
        waitForScreen(FragmentCompress.class, 60000);
        Video result = (Video) screen().getArguments().getSerializable("Video");
        File out = new File(result.getPath());
        assertTrue(out.getPath(), out.getPath().startsWith(APP_FOLDER.getPath()) && out.isFile());
        return out;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}

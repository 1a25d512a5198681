/*
 * Drives the options screen shown for one chosen clip, through helpers inherited from AppTestBase
 * such as clip, openOptions, tap, view and waitForScreen. The first test checks the thumbnail and
 * the size and length labels. It then opens each tool in turn, returning to the options screen
 * with back between them, and reads the shared preference counters before and after each tap to
 * see which tool raises which counter. The second test builds with ffmpeg a clip shorter than a
 * second that has no audio input, and expects trim and extract both to be refused with a toast
 * while the options screen stays in front.
 */
package com.talnevo.videoextractor.uis.menu_option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.compress.FragmentCompress;
import com.talnevo.videoextractor.uis.extract.DialogExtractMp3;
import com.talnevo.videoextractor.uis.speed_up.FragmentSpeedUp;
import com.talnevo.videoextractor.uis.trim.FragmentTrimCut;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.utils.SizeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.host.Host;

public class OptionCompressTest extends AppTestBase {

    /** PrefHelper is a singleton, so counts carry over from earlier tests in the same JVM. */
    private int count(String key) {
        // Reads with a default of 0, so a key never written counts as zero. The tests compare
        // against the value read at their own start rather than against an absolute number.
        return PrefHelper.Companion.getInstance(activity).getInt(key, 0);
    }

    @Test
    public void showsTheClipAndRoutesToEveryTool() {
        File clip = clip("DCIM/TestClips/opt.mp4", 320, 240, 5, true);
        openOptions(clip);
        android.widget.ImageView thumb = view(R.id.ivThumbVideoOption);
        waitFor("thumbnail", 20000, () -> thumb.getDrawable() != null);
        Host.screenshot(activity, "options");
        List<String> texts = Host.visibleTexts(activity);
        // The size label must equal SizeUtils.formatSize of the file's real byte length, and
        // "00:05" matches the length asserted for this clip.
        assertTrue(texts.toString(), texts.contains(SizeUtils.formatSize(clip.length())));
        assertTrue(texts.toString(), texts.contains("00:05"));

        // Both counters are sampled before any tap, because earlier tests may already have raised
        // them.
        int compressCount = count(PrefHelper.Companion.getCOUNT_COMPRESS());
        int extractCount = count(PrefHelper.Companion.getCOUNT_EXTRACT());
        tap(view(R.id.tvCompressOptionCompress));
        waitForScreen(FragmentCompress.class, 10000);
        assertEquals(compressCount + 1, count(PrefHelper.Companion.getCOUNT_COMPRESS()));
        back();
        tap(view(R.id.tvCutOptionCompress));
        waitForScreen(FragmentTrimCut.class, 10000);
        // Trim shares the compress ad counter.
        assertEquals(compressCount + 2, count(PrefHelper.Companion.getCOUNT_COMPRESS()));
        back();
        tap(view(R.id.tvSpeedUpOptionCompress));
        waitForScreen(FragmentSpeedUp.class, 10000);
        back();
        tap(view(R.id.tvExtrackOptionCompress));
        // Extract opens as a dialog found by the tag "Extract" rather than as a new screen. That
        // is why no back() follows it, and the test ends with the dialog still open.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Extract"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Extract") instanceof DialogExtractMp3);
        assertEquals(extractCount + 1, count(PrefHelper.Companion.getCOUNT_EXTRACT()));
    }

    /** A sub-second clip without sound: trim wants 1 s, extract wants an audio track. */
    @Test
    public void refusesTrimUnderOneSecondAndExtractWithoutAudio() {
        File clip = new File(CLIPS, "short.mp4");
        clip.getParentFile().mkdirs();
        // The 0.6 s test pattern has no audio input, so the clip fails both checks: it is under
        // the 1 s trim minimum and has no sound track.
        run(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=0.6",
                "-pix_fmt", "yuv420p", clip.getPath()));
        openOptions(clip);

        tap(view(R.id.tvCutOptionCompress));
        assertEquals(activity.getString(R.string.err_duration_smaller_1s), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof FragmentOptionCompress);

        tap(view(R.id.tvExtrackOptionCompress));
        assertEquals(activity.getString(R.string.err_video_has_no_audio), ShadowToast.getTextOfLatestToast());
        // A refused extract must leave no dialog tagged "Extract" behind.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Extract"));
        assertTrue(screen() instanceof FragmentOptionCompress);
    }

    private void back() {
        // Lets 1100 ms pass before back is dispatched. It then blocks until the options fragment
        // is in front again, so the next tap finds its views.
        idle(1100);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(FragmentOptionCompress.class, 10000);
    }
}

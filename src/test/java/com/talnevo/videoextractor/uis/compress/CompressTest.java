/*
 * Robolectric tests that drive the compress screen end to end through the AppTestBase helpers:
 * make a source clip with ffmpeg, open it from the options screen, pick settings in the screen's
 * dialogs, then read the labels or run the encode and inspect the written file with probe. Each
 * path opens the screen through openCompress, and pickResolution is what sets the output size. The
 * label checks depend on the screen's size estimate rules, which the second test rebuilds step by
 * step from the source file's byte length.
 */
package com.talnevo.videoextractor.uis.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Quality;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.bill.DialogActivity;
import com.talnevo.videoextractor.uis.loading.FragmentLoading;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;
import com.talnevo.videoextractor.utils.SizeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import stubs.host.Host;

public class CompressTest extends AppTestBase {

    /**
     * Folder the compress runs write into; both encoding tests expect it to hold only the one file
     * their own run produced.
     */
    private static final File OUT = new File(APP_FOLDER, "VideoCompressed");

    @Test
    public void compressAtHalfWritesHalfSizeVideoAndOpensPreview() {
        // A 320x240, 4-second clip; the last flag is true here, and the output is later checked
        // for an aac audio stream.
        File clip = clip("DCIM/TestClips/half.mp4", 320, 240, 4, true);
        openCompress(clip);
        Host.screenshot(activity, "compress");
        pickResolution(50);
        assertEquals("50%", text(R.id.tvResolution));
        // Half of 320x240 is 160x120; the label goes on with the size estimate in parentheses, so
        // only the prefix is checked.
        assertTrue(text(R.id.tvDurationCompressVideo), text(R.id.tvDurationCompressVideo).startsWith("160x120 ("));

        tap(view(R.id.tvCompressVideo));
        // The loading screen must show within 10 s; the preview follows only when the encode ends,
        // hence the longer 60 s limit.
        waitForScreen(FragmentLoading.class, 10000);
        Host.screenshot(activity, "compress-loading");
        waitForScreen(FragmentPreviewVideo.class, 60000);
        Host.screenshot(activity, "compress-preview");
        File[] outs = OUT.listFiles();
        assertEquals(1, outs.length);
        // Output name is the source's base name, an underscore and six digits.
        assertTrue(outs[0].getName(), outs[0].getName().matches("half_\\d{6}\\.mp4"));
        // probe reads one field of the first video ("v") or audio ("a") stream of the file.
        assertEquals("160", probe(outs[0], "v", "width"));
        assertEquals("120", probe(outs[0], "v", "height"));
        assertEquals("aac", probe(outs[0], "a", "codec_name"));
    }

    /**
     * Size estimate steps (-13.6% each for compression, low quality, mute), high quality refused
     * on a small source, custom quality gated while unpaid, and a muted output has no sound.
     */
    @Test
    public void qualityMuteAndEstimateRules() {
        // Built directly with ffmpeg rather than clip(), adding a sine audio track and a 4 Mbit/s
        // video rate; -shortest ends the file with the shorter input.
        File clip = new File(CLIPS, "est.mp4");
        clip.getParentFile().mkdirs();
        run(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4",
                "-f", "lavfi", "-i", "sine=duration=4", "-pix_fmt", "yuv420p", "-b:v", "4M", "-shortest", clip.getPath()));
        openCompress(clip);
        assertEquals("Low Quality", text(R.id.tvQualityCompress));
        pickResolution(50);
        // The estimate starts from the source's byte length scaled by the percent, then loses
        // 13.6% per step: a 2,000,000-byte source gives 1,000,000, then 864,000, then 746,496 for
        // low quality.
        double size = clip.length() * 50 / 100.0;
        size -= size * 13.6 / 100;
        size -= size * 13.6 / 100; // low quality
        assertEquals("160x120 (" + SizeUtils.formatSize((long) size) + ")", text(R.id.tvDurationCompressVideo));
        // Muting takes off another 13.6%: 746,496 becomes 644,972 after the cast to long.
        tap(view(R.id.switchMuteAudioCompress));
        size -= size * 13.6 / 100;
        assertEquals("160x120 (" + SizeUtils.formatSize((long) size) + ")", text(R.id.tvDurationCompressVideo));

        tap(view(R.id.layoutQuality));
        // The same Dialog is used again after the second tap on the quality row, so the screen is
        // expected to reshow this instance.
        Dialog qualities = ShadowDialog.getLatestDialog();
        tap(qualities.findViewById(R.id.tvHightQuality));
        // High quality is refused with a toast on this small source, and the label keeps its old
        // value.
        assertEquals(activity.getString(R.string.err_change_quality), ShadowToast.getTextOfLatestToast());
        assertEquals("Low Quality", text(R.id.tvQualityCompress));

        tap(view(R.id.layoutQuality));
        tap(qualities.findViewById(R.id.tvCustomQuality));
        // While unpaid, custom quality starts DialogActivity instead of changing the setting.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Low Quality", text(R.id.tvQualityCompress));
        // Closed by hand so it doesn't cover the compress button tapped next.
        qualities.dismiss();

        tap(view(R.id.tvCompressVideo));
        waitForScreen(FragmentPreviewVideo.class, 60000);
        File out = OUT.listFiles()[0];
        assertEquals("160", probe(out, "v", "width"));
        // probe returns an empty string when the muted output has no audio stream.
        assertEquals("", probe(out, "a", "codec_name"));
    }

    /** Video.getListPercentResolution: 100..10 %, 5 %, and each smaller standard height. */
    @Test
    public void resolutionListFollowsSourceSize() {
        // For a 240-pixel-high source no extra standard height shows up, only the percent steps.
        assertEquals("100:320x240 90:288x216 80:256x192 70:224x168 60:192x144 50:160x120 40:128x96 "
                + "30:96x72 20:64x48 10:32x24 5:16x12", list(clip("DCIM/TestClips/small.mp4", 320, 240, 1, false)));
        File hd = clip("DCIM/TestClips/hd.mp4", 1280, 720, 1, false);
        // 480 (66 %) and 240 (33 %) are added; 360 is 50 %, which the plain 50 % step already holds.
        assertEquals("100:1280x720 90:1152x648 80:1024x576 70:896x504 66:844x480 60:768x432 50:640x360 "
                + "40:512x288 33:422x240 30:384x216 20:256x144 10:128x72 5:64x36", list(hd));
        // A portrait recording (stored landscape, rotated 90°) is listed by its upright size.
        File rotated = new File(CLIPS, "rotated.mp4");
        // -c copy leaves the streams as they are and only sets the rotation tag.
        run(List.of("ffmpeg", "-v", "error", "-y", "-i", hd.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90",
                rotated.getPath()));
        // Heights are now measured against the upright 1280, so 1080, 720, 480, 360 and 240 are
        // all added: 1080/1280 = 0.84375 gives 84%, and 720 × 0.84 = 604.8 gives 604.
        assertEquals("100:720x1280 90:648x1152 84:604x1080 80:576x1024 70:504x896 60:432x768 56:403x720 "
                + "50:360x640 40:288x512 37:266x480 30:216x384 28:201x360 20:144x256 18:129x240 10:72x128 "
                + "5:36x64", list(rotated));
    }

    /**
     * Builds "percent:WxH" pairs in list order, so the expected strings also pin the order.
     */
    private static String list(File file) {
        return new Video(file.getPath()).getListPercentResolution().stream()
                .map(q -> q.getPercent() + ":" + q.getFormatResolution()).collect(Collectors.joining(" "));
    }

    private void openCompress(File clip) {
        openOptions(clip);
        tap(view(R.id.tvCompressOptionCompress));
        waitForScreen(FragmentCompress.class, 10000);
    }

    /**
     * Opens the resolution dialog and clicks the first entry with the given percent, giving the
     * click a freshly built row view; the short idle lets the screen update its labels.
     */
    private void pickResolution(int percent) {
        tap(view(R.id.layoutResolution));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvResolution);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Quality) list.getAdapter().getItem(i)).getPercent() == percent) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle(300);
                return;
            }
        }
        // A percent that exists only for other sources, such as 66 here, ends the test.
        throw new AssertionError("no " + percent + "% entry");
    }

    /**
     * The view must be a TextView or the cast fails.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}

/*
 * Tests for the loading screen that runs while a compress encode works: cancelling mid-encode,
 * tearing down the activity while the done state shows, and the numbered output name used on a
 * name clash. Each test opens the compress screen through openCompress and starts the encode with
 * the compress button; the outputs are then checked in OUT.
 */
package com.talnevo.videoextractor.uis.loading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.uis.compress.FragmentCompress;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;

public class LoadingTest extends AppTestBase {

    /**
     * Folder the encodes write into; the cancel test expects it empty afterwards.
     */
    private static final File OUT = new File(APP_FOLDER, "VideoCompressed");

    @Test
    public void showsProgressAndCloseCancelsAndDeletesThePartialFile() {
        // Big enough that the encode is still running when close is pressed.
        File clip = new File(CLIPS, "long.mp4");
        clip.getParentFile().mkdirs();
        // The ultrafast preset only speeds up making the 20-second 1280x720 source.
        run(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=25:duration=20",
                "-pix_fmt", "yuv420p", "-preset", "ultrafast", clip.getPath()));
        openCompress(clip);
        tap(view(R.id.tvCompressVideo));
        waitForScreen(FragmentLoading.class, 10000);
        TextView progress = view(R.id.tvProgressLoading);
        // While encoding, the output is written under "_" plus the source name.
        File partial = new File(OUT, "_long.mp4");
        // A percent from 1 to 99 plus the work file on disk means the encode is under way.
        waitFor("progress", 30000, () -> progress.getText().toString().matches("Loading: [1-9]\\d?%") && partial.exists());
        Host.screenshot(activity, "loading");

        view(R.id.ivCloseLoading).performClick();
        waitForScreen(FragmentCompress.class, 10000);
        idle(2000);
        assertTrue(screen() instanceof FragmentCompress);
        // Neither the work file nor any output is left.
        assertArrayEquals(new String[0], OUT.list());
        // FFmpeg was stopped, not left writing the deleted file.
        assertTrue(ProcessHandle.allProcesses().noneMatch(p -> p.info().commandLine().orElse("").contains(partial.getPath())));
    }

    @Test
    public void leavingTheAppWhileTheDoneStateShowsDoesNotCrash() {
        openCompress(clip("DCIM/TestClips/quick.mp4", 320, 240, 1, false));
        tap(view(R.id.tvCompressVideo));
        waitForScreen(FragmentLoading.class, 10000);
        TextView progress = view(R.id.tvProgressLoading);
        waitFor("done", 60000, () -> progress.getText().toString().equals(activity.getString(R.string.text_complete)));
        // Within the 3 s that the done state stays.
        controller.pause().stop().destroy();
        // Waits past the 3 s so the delayed step after done runs on a destroyed activity; the test
        // passes if nothing throws.
        idle(3500);
    }

    /** The output's name gets "(1)", then "(2)"... while a file of that name exists. */
    @Test
    public void outputNameGetsNextNumberOnClash() throws IOException {
        File clip = clip("DCIM/TestClips/dup.mp4", 320, 240, 2, false);
        openCompress(clip);
        // The name holds the time of the run (HHmmss): take every second of the next minute.
        OUT.mkdirs();
        List<String> taken = new ArrayList<>();
        LocalTime now = LocalTime.now();
        // Starting 2 s back covers the clock ticking before the run begins, and the loop reaches
        // about a minute ahead.
        for (int s = -2; s < 60; s++) {
            String time = now.plusSeconds(s).format(DateTimeFormatter.ofPattern("HHmmss"));
            // Both the plain and "(1)" names are taken for each second, so the only free name is
            // "(2)".
            for (String name : new String[]{"dup_" + time + ".mp4", "dup_" + time + "(1).mp4"}) {
                assertTrue(new File(OUT, name).createNewFile());
                taken.add(name);
            }
        }
        tap(view(R.id.tvCompressVideo));
        waitForScreen(FragmentPreviewVideo.class, 60000);

        List<String> added = new ArrayList<>(Arrays.asList(OUT.list()));
        // Whatever is left after removing the made-up files is what the run wrote.
        added.removeAll(taken);
        assertEquals(1, added.size());
        assertTrue(added.get(0), added.get(0).matches("dup_\\d{6}\\(2\\)\\.mp4"));
        File out = new File(OUT, added.get(0));
        // No resolution was picked, so the width stays 320.
        assertEquals("320", probe(out, "v", "width"));
        // The preview opens the renamed file, not the clashing name.
        assertEquals(out.getPath(), ((BaseFragment) screen()).getVideo().getPath());
    }

    private void openCompress(File clip) {
        openOptions(clip);
        tap(view(R.id.tvCompressOptionCompress));
        waitForScreen(FragmentCompress.class, 10000);
    }
}

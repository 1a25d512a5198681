/*
 * Exercises the audio preview screen reached by extracting a clip's sound into an MP3.
 * extractToPreview generates a clip, opens the options, accepts the name the extract dialog
 * proposes and waits up to 60 s for the preview. It returns the path where that MP3 is expected
 * under APP_FOLDER. The first test checks the title, the duration from probing the file, the
 * waveform filling in, play and pause, rewind and forward, the shared URI's name and size, and a
 * confirmed delete that leads home. The second test cancels the delete and then closes the
 * preview, expecting the file to survive both.
 */
package com.talnevo.videoextractor.uis.preview.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.widgets.WaveformView;

import org.junit.Test;

import java.io.File;

import stubs.host.Host;

public class PreviewAudioTest extends AppTestBase {

    /** Extracts the clip's sound under the suggested name, as a user does; returns the MP3. */
    private File extractToPreview() {
        File clip = clip("DCIM/TestClips/clip.mp4", 320, 240, 3, true);
        startApp();
        openOptions(clip);
        tap(view(R.id.tvExtrackOptionCompress));
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Extract")).requireView();
        // The name is read from the dialog's edit field before extracting, so the returned path
        // follows whatever name the dialog suggested.
        String name = ((TextView) dialog.findViewById(R.id.edtNameFile)).getText().toString();
        tap(dialog.findViewById(R.id.tvExtract));
        waitForScreen(FragmentPreviewAudio.class, 60000);
        // Only builds the path; callers check that the file exists or compare its name and length
        // with what the screen shows.
        return new File(APP_FOLDER, "AudioCompressed/" + name);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Columns of the waveform's own colour well away from its centre line. */
    private static int waveColumns(View wave) {
        // Renders the view into an off-screen ARGB_8888 bitmap of the view's size.
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        int columns = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Samples a single row a quarter of the height from the top; for a 200 px high view
            // that is y = 50.
            int top = bitmap.getHeight() / 4;
            int colour = bitmap.getPixel(x, top);
            // A column counts only when its pixel is exactly one of the two colours, so blended or
            // anti-aliased pixels are not counted.
            if (colour == 0xFF3F51B5 || colour == 0xFFFFC107) columns++;
        }
        return columns;
    }

    @Test
    public void playsSeeksSharesAndDeletesTheExtractedMp3() {
        File mp3 = extractToPreview();
        String title = mp3.getName().replace(".mp3", "");
        assertEquals(title, text(R.id.tvTitlePreviewAudio));
        // The probed audio duration is in seconds as text. Multiplying by 1000 and truncating
        // turns, say, "3.024" into 3024 ms, which is formatted with the same TimeUtils call the
        // screen is expected to use.
        long durationMs = (long) (Double.parseDouble(probe(mp3, "a", "duration")) * 1000);
        assertEquals(TimeUtils.formatTime(durationMs), text(R.id.tvDurationAudio));
        assertEquals("00:00", text(R.id.tvCurrentAudio));

        WaveformView wave = view(R.id.waveform);
        // Right after the screen opens, nothing in either colour is drawn on the sampled row.
        // Within 30 s, more than half of the columns must be.
        assertEquals(0, waveColumns(wave));
        waitFor("waveform levels", 30000, () -> waveColumns(wave) > wave.getWidth() / 2);
        Host.screenshot(activity, "preview-audio");

        // Plays and then pauses at once. The position must have left 00:00 and then stay unchanged
        // through a second of idling.
        tap(view(R.id.ivButtonPlayAudio));
        tap(view(R.id.ivButtonPlayAudio));
        String paused = text(R.id.tvCurrentAudio);
        assertNotEquals("00:00", paused);
        idle(1000);
        assertEquals(paused, text(R.id.tvCurrentAudio));
        tap(view(R.id.ivRewind));
        assertEquals("00:00", text(R.id.tvCurrentAudio));
        // Forward jumps to the end, so the current label must equal the full duration.
        tap(view(R.id.ivForward));
        assertEquals(TimeUtils.formatTime(durationMs), text(R.id.tvCurrentAudio));

        tap(view(R.id.ivSharePreviewAudio));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Queries the content URI through the resolver; the provider must report the MP3's own
        // file name and exact byte length. The try-with-resources closes the cursor.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(mp3.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(mp3.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        tap(view(R.id.ivDeletePreviewAudio));
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Delete");
        Host.screenshot(confirm.requireDialog().getWindow().getDecorView(), "preview-audio-delete");
        tap(confirm.requireView().findViewById(R.id.tvDelete));
        // The file is gone as soon as the dialog's delete is tapped, before the screen has
        // returned home.
        assertFalse(mp3.exists());
        waitForScreen(FragmentHome.class, 5000);
    }

    @Test
    public void cancelledDeleteKeepsTheFileAndCloseGoesHome() {
        File mp3 = extractToPreview();
        tap(view(R.id.ivDeletePreviewAudio));
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Delete");
        tap(confirm.requireView().findViewById(R.id.tvCancel));
        // Cancel dismisses the confirmation fragment, so it is no longer added, and the file and
        // the screen both remain.
        assertFalse(confirm.isAdded());
        assertTrue(mp3.exists());
        assertTrue(screen() instanceof FragmentPreviewAudio);

        tap(view(R.id.ivClosePreviewAudio));
        waitForScreen(FragmentHome.class, 5000);
        assertTrue(mp3.exists());
    }
}

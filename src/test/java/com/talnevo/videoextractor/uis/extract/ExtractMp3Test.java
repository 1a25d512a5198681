/*
 * Tests for the Extract MP3 dialog reached from the options screen: one takes the suggested name
 * through extraction to the audio preview and checks the mp3 that was written, the other feeds
 * refused names and then a 118-character one. Both start from openDialog, which makes a clip,
 * starts the app and returns the dialog found by its fragment tag.
 */
package com.talnevo.videoextractor.uis.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.loading.FragmentLoading;
import com.talnevo.videoextractor.uis.menu_option.FragmentOptionCompress;
import com.talnevo.videoextractor.uis.preview.audio.FragmentPreviewAudio;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import stubs.host.Host;

public class ExtractMp3Test extends AppTestBase {

    /**
     * Folder the extracted mp3 files are written to.
     */
    private static final File AUDIO = new File(APP_FOLDER, "AudioCompressed");

    /** Options → Extract MP3 opens the name dialog for the clip. */
    private DialogExtractMp3 openDialog() {
        File clip = clip("DCIM/TestClips/clip.mp4", 320, 240, 2, true);
        startApp();
        openOptions(clip);
        tap(view(R.id.tvExtrackOptionCompress));
        // Found by its fragment tag, so the dialog must be shown under "Extract" for these tests
        // to work.
        return (DialogExtractMp3) activity.getSupportFragmentManager().findFragmentByTag("Extract");
    }

    @Test
    public void suggestedNameExtractsAnMp3AndOpensTheAudioPreview() {
        DialogExtractMp3 dialog = openDialog();
        EditText name = dialog.requireView().findViewById(R.id.edtNameFile);
        String suggested = name.getText().toString();
        // The suggested name is the clip's base name, an underscore, six digits and ".mp3".
        assertTrue(suggested, suggested.matches("clip_\\d{6}\\.mp3"));
        Host.screenshot(dialog.requireDialog().getWindow().getDecorView(), "extract-dialog");

        tap(dialog.requireView().findViewById(R.id.tvExtract));
        waitForScreen(FragmentLoading.class, 5000);
        Host.screenshot(activity, "extract-loading");
        waitForScreen(FragmentPreviewAudio.class, 60000);

        // The date stamp is not added twice and the "_" work file is renamed away.
        assertEquals(Arrays.asList(suggested), Arrays.asList(AUDIO.list()));
        File mp3 = new File(AUDIO, suggested);
        assertEquals("mp3", probe(mp3, "a", "codec_name"));
        // An empty codec_type means the mp3 has no video stream.
        assertEquals("", probe(mp3, "v", "codec_type"));
    }

    @Test
    public void nameChecksRefuseBadNamesAndAccept118Characters() {
        DialogExtractMp3 dialog = openDialog();
        EditText name = dialog.requireView().findViewById(R.id.edtNameFile);
        // Each row pairs an input with the error it must raise; 119 characters is one over the
        // length the second half of this test accepts.
        String[][] refused = {
                {"", activity.getString(R.string.err_file_name_empty)},
                {"a".repeat(119), activity.getString(R.string.err_max_length)},
                {".hidden", activity.getString(R.string.err_has_dot_first)},
                {"what?", activity.getString(R.string.err_file_name)},
                {"a/b.mp3", activity.getString(R.string.err_file_name)},
                {"x:y", activity.getString(R.string.err_file_name)},
        };
        for (String[] c : refused) {
            name.setText(c[0]);
            // Cleared so each check sees only the error set by this tap.
            name.setError(null);
            tap(dialog.requireView().findViewById(R.id.tvExtract));
            assertEquals("'" + c[0] + "'", c[1], String.valueOf(name.getError()));
            // A refused name keeps the dialog open and the options screen beneath it.
            assertTrue(dialog.isAdded());
            assertTrue(screen() instanceof FragmentOptionCompress);
        }
        Host.screenshot(dialog.requireDialog().getWindow().getDecorView(), "extract-dialog-error");

        // 118 characters after trimming pass; the stamp goes before the added extension.
        String name118 = "b".repeat(118);
        // Spaces on both sides make 121 raw characters, which pass only because the length check
        // runs on the trimmed name.
        name.setText("  " + name118 + " ");
        name.setError(null);
        tap(dialog.requireView().findViewById(R.id.tvExtract));
        assertNull(name.getError());
        waitForScreen(FragmentPreviewAudio.class, 60000);
        String[] files = AUDIO.list();
        assertEquals(1, files.length);
        // The stamp lands between the typed name and the added ".mp3".
        assertTrue(files[0], files[0].matches(name118 + "_\\d{6}\\.mp3"));
    }
}

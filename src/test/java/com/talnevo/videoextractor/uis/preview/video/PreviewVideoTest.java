/*
 * Covers the video preview screen, opened either from home's list of outputs or from the gallery
 * grid. openFirst waits for the first list item, idles, then clicks it and waits for
 * FragmentPreviewVideo. Every test but the last stores the rated flag first, so the rate dialog
 * does not appear over the screen. The tests check the title and duration, playback position,
 * seeking by touch, sharing through the app's own provider, delete, staying paused across an
 * audio-focus loss and regain, and back to the gallery. The last test drives the rate dialog rules
 * by writing the rated flag, the rate counter and the stored timestamp directly, then opening the
 * preview repeatedly through rateDialogOnOpening.
 */
package com.talnevo.videoextractor.uis.preview.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.bill.RateDialog;
import com.talnevo.videoextractor.uis.gallery.FragmentGallery;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.utils.PrefHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import stubs.host.Host;

public class PreviewVideoTest extends AppTestBase {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to move the stored timestamp back a full
     * day.
     */
    private static final long DAY = 86_400_000L;

    private PrefHelper prefs() {
        return PrefHelper.Companion.getInstance(activity);
    }

    /** Taps the first video of the given list (home's newest outputs or the gallery grid). */
    private void openFirst(int listId, int itemId) {
        RecyclerView list = view(listId);
        waitFor("videos listed", 20000, () -> list.findViewHolderForAdapterPosition(0) != null);
        idle(1100);
        // Taken only now: a reload that lands while idling rebinds the list and detaches an
        // earlier holder's view.
        View item = list.findViewHolderForAdapterPosition(0).itemView.findViewById(itemId);
        // Fails with the view in the message when the item is hidden or disabled, instead of
        // clicking a view that would ignore the click.
        assertTrue("not clickable: " + item, item.isShown() && item.isEnabled());
        item.performClick();
        waitForScreen(FragmentPreviewVideo.class, 5000);
    }

    private void openFromHome() {
        openFirst(R.id.rvVideoApp, R.id.layoutItemHome);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void playsSeeksSharesAndDeletesAnOutputOpenedFromHome() {
        // Places the output where home lists compressed videos. Its file name without the
        // extension is the expected title, and its length gives "00:06".
        File out = clip("VideoCompress/VideoCompressed/out.mp4", 320, 240, 6, true);
        startApp();
        prefs().putBoolean(PrefHelper.Companion.getRATE(), true);
        openFromHome();
        assertEquals("out", text(R.id.tvTitlePreviewVideo));
        assertEquals("00:06", text(R.id.tvDurationPreviewVideo));
        // After 1.5 s of playback, the position label must have moved off 00:00.
        idle(1500);
        assertNotEquals("00:00", text(R.id.tvCurrentPositionPreviewVideo));
        Host.screenshot(activity, "preview-video");

        SeekBar bar = view(R.id.sbTimePreviewVideo);
        // Presses at 75% of the bar. The progress is checked in milliseconds: 0.75 × 6000 = 4500,
        // give or take 300. The label then shows 00:04, since 4.5 s is cut down to whole seconds.
        touch(bar, 0.75f);
        idle(200);
        assertEquals(4500, bar.getProgress(), 300);
        assertEquals("00:04", text(R.id.tvCurrentPositionPreviewVideo));

        tap(view(R.id.ivSharePreviewVideo));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must come from the app's provider, whose authority is the package name
        // followed by ".provider".
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The provider must report exactly the output's byte size.
            assertEquals(out.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        tap(view(R.id.ivDeletePreviewVideo));
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Delete");
        tap(confirm.requireView().findViewById(R.id.tvDelete));
        assertFalse(out.exists());
        waitForScreen(FragmentHome.class, 5000);
    }

    @Test
    public void aVideoPausedBeforeACallStaysPausedAfterIt() throws ReflectiveOperationException {
        clip("VideoCompress/VideoCompressed/out.mp4", 320, 240, 2, true);
        startApp();
        prefs().putBoolean(PrefHelper.Companion.getRATE(), true);
        openFromHome();
        // The stand-in player view has no controls: pause the player as its pause button does.
        Field field = FragmentPreviewVideo.class.getDeclaredField("player");
        field.setAccessible(true);
        // Reads the private field "player" by reflection, so renaming or retyping that field
        // breaks this test.
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(screen());
        player.setPlayWhenReady(false);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss followed by a regain. The player was paused beforehand, so it must
        // still not be set to play when ready afterwards.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void backReturnsToTheGalleryItWasOpenedFrom() {
        clip("VideoCompress/VideoCompressed/out.mp4", 320, 240, 2, true);
        startApp();
        prefs().putBoolean(PrefHelper.Companion.getRATE(), true);
        tap(view(R.id.tvSeeAll));
        waitForScreen(FragmentGallery.class, 5000);
        openFirst(R.id.rvGallery, R.id.layoutItemSelectVideo);
        // Back from a preview opened in the gallery returns to the gallery, not to home.
        tap(view(R.id.ivBackPreviewVideo));
        waitForScreen(FragmentGallery.class, 5000);
    }

    /** Opens the preview from home and goes back; true when the rate dialog came up. */
    private boolean rateDialogOnOpening() {
        // Records how many dialogs were already shown, so only dialogs shown during this opening
        // are examined.
        int before = ShadowDialog.getShownDialogs().size();
        openFromHome();
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            if (d instanceof RateDialog && d.isShowing()) {
                shown = true;
                // Dismisses the rate dialog with its later button, which must close it before back
                // is tapped.
                tap(d.findViewById(R.id.tvLater));
                assertFalse(d.isShowing());
            }
        }
        tap(view(R.id.ivBackPreviewVideo));
        waitForScreen(FragmentHome.class, 5000);
        return shown;
    }

    @Test
    public void rateDialogShowsOncePerDayForTheFirstNineOpeningsUntilRated() {
        clip("VideoCompress/VideoCompressed/out.mp4", 320, 240, 2, true);
        startApp();
        PrefHelper prefs = prefs();
        // Clears the rated flag, the counter and the timestamp, so the first opening qualifies
        // whatever earlier tests left behind.
        prefs.putBoolean(PrefHelper.Companion.getRATE(), false);
        prefs.putInt(PrefHelper.Companion.getCOUNT_RATE(), 0);
        prefs.putLong("TIMESTAMPSAVE", 0L);

        assertTrue(rateDialogOnOpening());
        // The opening that showed the dialog stored a time; a non-zero value proves it was
        // written.
        long shownAt = prefs.getLong("TIMESTAMPSAVE", 0L);
        assertNotEquals(0L, shownAt);
        assertFalse("again within 24 h", rateDialogOnOpening());

        // Backdating by DAY makes the last showing a full 24 h old, which is enough for the dialog
        // to show again.
        prefs.putLong("TIMESTAMPSAVE", shownAt - DAY);
        assertTrue("24 h later", rateDialogOnOpening());

        prefs.putLong("TIMESTAMPSAVE", shownAt - DAY);
        // With the counter at 9 this is the tenth opening. The counter still rises to 10, but no
        // dialog appears, even though a day has passed.
        prefs.putInt(PrefHelper.Companion.getCOUNT_RATE(), 9);
        assertFalse("tenth opening", rateDialogOnOpening());
        assertEquals(10, (int) prefs.getInt(PrefHelper.Companion.getCOUNT_RATE(), 0));

        prefs.putInt(PrefHelper.Companion.getCOUNT_RATE(), 0);
        // With the counter back at 0 but the rated flag set, the dialog stays hidden.
        prefs.putBoolean(PrefHelper.Companion.getRATE(), true);
        assertFalse("rated", rateDialogOnOpening());
    }
}

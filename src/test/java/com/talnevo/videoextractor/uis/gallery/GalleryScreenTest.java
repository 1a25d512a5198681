/*
 * UI tests for the gallery screen reached through "See all" on home: the video grid, the audio
 * list with in-row playback, the sort sheet and its saved choice, and multi-select with share and
 * delete. Files are placed on disk before startApp, with clip() for videos and mp3() for audio, so
 * the gallery finds them when it loads. waitForList only returns once the adapter count and the
 * laid-out rows both match, because later steps read rows through getChildAt; sizeAt, title and
 * deleteDialog read the visible state that each test asserts on.
 */
package com.talnevo.videoextractor.uis.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.gallery.adapters.AdapterGalleryAudio;
import com.talnevo.videoextractor.uis.gallery.adapters.AdapterGalleryVideos;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.utils.SizeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

public class GalleryScreenTest extends AppTestBase {

    /**
     * Path given to clip() for gallery videos; files placed there show up on the video tab.
     */
    private static final String VIDEOS = "VideoCompress/VideoCompressed/";

    /**
     * Makes a sine tone of the given length, encoded to mp3 by ffmpeg from the file extension.
     */
    private File mp3(String name, int seconds) {
        File out = new File(APP_FOLDER, "AudioCompressed/" + name);
        out.getParentFile().mkdirs();
        run(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                out.getAbsolutePath()));
        return out;
    }

    private RecyclerView openGallery(int items) {
        tap(view(R.id.tvSeeAll));
        waitForScreen(FragmentGallery.class, 10000);
        return waitForList(items);
    }

    private RecyclerView waitForList(int items) {
        RecyclerView list = screen().getView().findViewById(R.id.rvGallery);
        // Laid-out rows must match too, since tests read rows by child index; the extra idle lets
        // bound rows settle before they're read.
        waitFor(items + " items", 20000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == items
                && list.getChildCount() == items);
        idle(1200);
        return list;
    }

    private String title() {
        return ((TextView) view(R.id.tvLabelTitle)).getText().toString();
    }

    /**
     * Child index equals list position only while the list is unscrolled, which holds for these
     * short lists.
     */
    private String sizeAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvItemSizeSelectVideo)).getText().toString();
    }

    @Test
    public void galleryListsVideosInAGridAndPlaysAudioInTheList() {
        clip(VIDEOS + "a.mp4", 320, 240, 1, false);
        clip(VIDEOS + "b.mp4", 320, 240, 2, false);
        File song = mp3("song.mp3", 3);
        startApp();
        RecyclerView list = openGallery(2);
        assertTrue(list.getAdapter() instanceof AdapterGalleryVideos);
        // Videos show in a grid of four columns.
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        Host.screenshot(activity, "gallery-videos");

        tap(view(R.id.fAudioGallery));
        RecyclerView audios = waitForList(1);
        assertTrue(audios.getAdapter() instanceof AdapterGalleryAudio);
        View row = audios.getChildAt(0);
        assertEquals(song.getName(), ((TextView) row.findViewById(R.id.tvNameAudio)).getText().toString());
        // A 3-second tone shows as "00:03".
        assertEquals("00:03", ((TextView) row.findViewById(R.id.tvDurationItemAudio)).getText().toString());

        tap(row.findViewById(R.id.itemAudio));
        idle(1500);
        View expanded = audios.getChildAt(0);
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.itemAudioExpand).getVisibility());
        // Tapping a row expands it and starts playing; a seek bar above 0 after 1.5 s shows
        // playback moved on.
        assertTrue(((SeekBar) expanded.findViewById(R.id.sbItemAudio)).getProgress() > 0);
        Host.screenshot(activity, "gallery-audio-playing");
    }

    @Test
    public void sortSheetOrdersBySizeAndKeepsTheChoice() {
        long now = System.currentTimeMillis();
        File big = clip(VIDEOS + "big.mp4", 320, 240, 4, false);
        File small = clip(VIDEOS + "small.mp4", 320, 240, 1, false);
        // big is made older, so the default new-to-old order puts small first, which the first
        // size check relies on.
        big.setLastModified(now - 60000);
        small.setLastModified(now);
        String bigSize = SizeUtils.formatSize(big.length());
        // Equal labels would make the order checks prove nothing.
        assertNotEquals(bigSize, SizeUtils.formatSize(small.length()));
        startApp();
        RecyclerView list = openGallery(2);
        assertNotEquals("new to old first", bigSize, sizeAt(list, 0));

        tap(view(R.id.tvSort));
        Dialog sheet = sortSheet();
        Host.screenshot(sheet.getWindow().getDecorView(), "gallery-sort-sheet");
        tap(sheet.findViewById(R.id.tvSortLargeToSmall));
        assertFalse(sheet.isShowing());
        waitFor("large first", 20000, () -> list.getChildCount() == 2 && sizeAt(list, 0).equals(bigSize));
        // The choice is stored as 1 under "SortGallery" in the "SORT" preferences.
        assertEquals(1, activity.getSharedPreferences("SORT", Context.MODE_PRIVATE).getInt("SortGallery", -1));

        tap(view(R.id.ivBackGallery));
        waitForScreen(FragmentHome.class, 10000);
        // Reopening the gallery must keep large-first, read back from that stored choice.
        RecyclerView again = openGallery(2);
        assertEquals(bigSize, sizeAt(again, 0));

        // Nothing to sort on the empty audio tab: a message instead of the sheet.
        tap(view(R.id.fAudioGallery));
        waitFor("empty audio", 20000, () -> view(R.id.tvNoItemGallery).getVisibility() == View.VISIBLE);
        tap(view(R.id.tvSort));
        assertEquals(activity.getString(R.string.err_sort_no_item), ((TextView) view(R.id.tvNoItemGallery)).getText().toString());
        // No showing dialog holds the sort options.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && d.findViewById(R.id.tvSortLargeToSmall) != null);
        }
    }

    /**
     * The sort sheet has no tag to look up, so it's found as the showing dialog that holds the
     * large-to-small option.
     */
    private Dialog sortSheet() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvSortLargeToSmall) != null) return d;
        }
        throw new AssertionError("sort sheet not shown");
    }

    @Test
    public void multiSelectSharesAllAndDeletesAfterConfirm() {
        File a = clip(VIDEOS + "a.mp4", 320, 240, 1, false);
        File b = clip(VIDEOS + "b.mp4", 320, 240, 2, false);
        startApp();
        RecyclerView list = openGallery(2);
        assertTrue(list.getChildAt(0).performLongClick());
        idle(300);
        assertEquals("1 Selected", title());
        assertEquals(View.VISIBLE, view(R.id.ivShareGallery).getVisibility());
        // In selection mode this icon selects every item rather than going back.
        tap(view(R.id.ivBackGallery));
        assertEquals("2 Selected", title());
        Host.screenshot(activity, "gallery-all-selected");

        tap(view(R.id.ivShareGallery));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Share URIs come from the app's provider authority; only the first one is checked.
        assertEquals(activity.getPackageName() + ".provider", streams.get(0).getAuthority());

        tap(view(R.id.ivDeleteGallery));
        tap(deleteDialog().getView().findViewById(R.id.tvCancel));
        assertTrue(a.exists() && b.exists());

        tap(view(R.id.ivDeleteGallery));
        DialogFragment confirm = deleteDialog();
        Host.screenshot(confirm.getDialog().getWindow().getDecorView(), "gallery-delete-confirm");
        tap(confirm.getView().findViewById(R.id.tvDelete));
        // Files are gone right after confirming; the list empties later, hence the wait.
        assertFalse(a.exists() || b.exists());
        waitFor("empty list", 20000, () -> view(R.id.tvNoItemGallery).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.text_empty_video), ((TextView) view(R.id.tvNoItemGallery)).getText().toString());
        // Once nothing is left, the title leaves selection mode and shows the collection label.
        assertEquals(activity.getString(R.string.text_my_collection), title());
    }

    @Test
    public void aNewMultiSelectHoldsOnlyTheNewItem() {
        clip(VIDEOS + "a.mp4", 320, 240, 1, false);
        clip(VIDEOS + "b.mp4", 320, 240, 2, false);
        startApp();
        RecyclerView list = openGallery(2);
        assertTrue(list.getChildAt(0).performLongClick());
        // A tap while selecting adds the row; back then leaves selection mode.
        tap(list.getChildAt(1));
        assertEquals("2 Selected", title());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(300);
        assertEquals(activity.getString(R.string.text_my_collection), title());

        // A fresh long press starts a new selection holding only this row.
        assertTrue(list.getChildAt(1).performLongClick());
        idle(300);
        assertEquals("1 Selected", title());
        // As scrolling rebinds the rows: the first one is not shown as selected.
        list.getAdapter().notifyDataSetChanged();
        idle(300);
        // Rows draw a background on this view only when selected.
        assertNull(list.getChildAt(0).findViewById(R.id.ivItemVideoSelectVideo).getBackground());
        assertNotNull(list.getChildAt(1).findViewById(R.id.ivItemVideoSelectVideo).getBackground());
    }

    @Test
    public void audioMultiSelectStopsPlaybackAndDeletesOnlyTheSelected() {
        File keep = mp3("keep.mp3", 2);
        File gone = mp3("gone.mp3", 2);
        startApp();
        tap(view(R.id.tvSeeAll));
        waitForScreen(FragmentGallery.class, 10000);
        // The video tab is empty, so it shows its message before switching to audio.
        waitFor("no video", 20000, () -> view(R.id.tvNoItemGallery).getVisibility() == View.VISIBLE);
        tap(view(R.id.fAudioGallery));
        RecyclerView audios = waitForList(2);
        tap(audios.getChildAt(0).findViewById(R.id.itemAudio));
        idle(500);
        FragmentGallery gallery = (FragmentGallery) screen();
        // mAudio is read directly, which works because the test shares the gallery's package.
        assertTrue(gallery.mAudio.isPlaying());

        View goneRow = audios.getChildAt(0);
        // Row order on disk isn't fixed, so the row is found by its name; row 0 is the fallback.
        for (int i = 0; i < 2; i++) {
            View row = audios.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvNameAudio)).getText().toString().equals(gone.getName())) goneRow = row;
        }
        assertTrue(goneRow.findViewById(R.id.itemAudio).performLongClick());
        idle(300);
        // Starting a selection on the audio tab stops playback.
        assertFalse(gallery.mAudio.isPlaying());
        // The audio tab's title takes its label from the string resource.
        assertEquals("1 " + activity.getString(R.string.text_number_selected), title());

        tap(view(R.id.ivDeleteGallery));
        tap(deleteDialog().getView().findViewById(R.id.tvDelete));
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        RecyclerView left = waitForList(1);
        assertEquals(keep.getName(), ((TextView) left.getChildAt(0).findViewById(R.id.tvNameAudio)).getText().toString());
    }

    /**
     * Finds the "Delete" dialog fragment and fails unless its dialog is showing.
     */
    private DialogFragment deleteDialog() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Delete");
        assertTrue("delete dialog shown", dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }
}

/*
 * Tests the select-video screen opened from home's compress entry. It reads state both from views
 * and from the SelectVideoViewModel held by the activity. openSelectVideo creates three clips, two
 * in DCIM/TestClips and one in its Sub folder, and waits until the grid holds at least four
 * entries: the clips plus a leading camera entry. The tests cover folder grouping and sizes, the
 * folder list and back, preview playback, a missing file on next, rebinding a camera tile,
 * teardown during a reload, and the camera permission and capture flow ending with the recorded
 * clip listed.
 */
package com.talnevo.videoextractor.uis.select_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.models.Folder;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.menu_option.FragmentOptionCompress;
import com.talnevo.videoextractor.utils.SizeUtils;
import com.talnevo.videoextractor.viewmodels.SelectVideoViewModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.host.Host;
import stubs.host.MediaStoreProvider;

public class SelectVideoScreenTest extends AppTestBase {

    /**
     * These fields are set by openSelectVideo, so each test calls it before using them.
     */
    private File c1;
    private File c2;
    private File sub;

    private SelectVideoViewModel model() {
        // Scoped to the activity, so repeated calls during one test return the same model
        // instance.
        return ViewModelProviders.of(activity).get(SelectVideoViewModel.class);
    }

    private List<String> gridPaths() {
        List<String> paths = new ArrayList<>();
        // Paths in the current grid list; the camera tile's entry has the path "ic_camera", as the
        // first test asserts.
        for (Video v : model().getAllVideo().getValue()) paths.add(v.getPath());
        return paths;
    }

    private Folder folder(String name) {
        for (Folder f : model().getListFolder().getValue()) if (f.getName().equals(name)) return f;
        // Throws AssertionError, so a missing folder fails the test and names the folder.
        throw new AssertionError("no folder " + name);
    }

    private String title() {
        return ((TextView) view(R.id.tvTitleSelectVideo)).getText().toString();
    }

    /** Two clips in DCIM/TestClips and one in DCIM/TestClips/Sub; opens select video from home. */
    private void openSelectVideo() {
        c1 = clip("DCIM/TestClips/c1.mp4", 320, 240, 1, false);
        c2 = clip("DCIM/TestClips/c2.mp4", 320, 240, 2, false);
        sub = clip("DCIM/TestClips/Sub/s1.mp4", 320, 240, 3, false);
        startApp();
        tap(view(R.id.layoutCompress));
        waitForScreen(FragmentSelectVideo.class, 10000);
        RecyclerView grid = view(R.id.rvSelectVideo);
        // At least four entries: the three clips plus the camera entry at position 0.
        waitFor("videos listed", 20000, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 4);
        idle(1500);
    }

    @Test
    public void listsClipsByFolderAndGoesOnToTheOptions() {
        openSelectVideo();
        assertEquals("All videos", title());
        List<String> paths = gridPaths();
        assertEquals("ic_camera", paths.get(0));
        assertTrue(paths.containsAll(List.of(c1.getPath(), c2.getPath(), sub.getPath())));
        // The screen preselects the first real video, at index 1 just after the camera entry.
        assertEquals(paths.get(1), ((BaseFragment) screen()).getVideo().getPath());

        List<Folder> folders = model().getListFolder().getValue();
        assertEquals("All videos", folders.get(0).getName());
        long sum = 0;
        // Sums the byte sizes of every listed file except the camera entry. With clips of 100, 200
        // and 300 bytes, the "All videos" row must read formatSize(600).
        for (String path : paths.subList(1, paths.size())) sum += new File(path).length();
        assertEquals(SizeUtils.formatSize(sum), folders.get(0).getFormatSize());
        // Folders are keyed by their immediate directory name, so TestClips counts only c1 and c2
        // and not the clip inside Sub.
        assertEquals(SizeUtils.formatSize(c1.length() + c2.length()), folder("TestClips").getFormatSize());
        assertEquals(SizeUtils.formatSize(sub.length()), folder("Sub").getFormatSize());

        ListView list = view(R.id.lvFolderVideo);
        // Tapping the title opens the folder list.
        tap(view(R.id.tvTitleSelectVideo));
        assertEquals(View.VISIBLE, list.getVisibility());
        // Back first closes the open folder list.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(1000);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(screen() instanceof FragmentSelectVideo);
        tap(view(R.id.tvTitleSelectVideo));
        idle(500);
        View subRow = null;
        // Finds the Sub row by its name label. Only the child views currently laid out in the list
        // are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvNameFolder)).getText().toString().equals("Sub")) subRow = row;
        }
        assertEquals(SizeUtils.formatSize(sub.length()), ((TextView) subRow.findViewById(R.id.tvSizeFolder)).getText().toString());
        Host.screenshot(activity, "select-video-folders");
        tap(subRow.findViewById(R.id.itemListFolder));
        // Choosing the folder reloads the grid to hold just its clip, and the title and the
        // preselected video follow.
        waitFor("folder Sub", 20000, () -> gridPaths().equals(List.of(sub.getPath())));
        idle(1500);
        assertEquals("Sub", title());
        assertEquals(sub.getPath(), ((BaseFragment) screen()).getVideo().getPath());
        Host.screenshot(activity, "select-video-sub");

        tap(view(R.id.tvSelectVideoNext));
        waitForScreen(FragmentOptionCompress.class, 10000);
    }

    @Test
    public void previewPlaysAndPausesAndNextNeedsTheFile() {
        openSelectVideo();
        SeekBar progress = view(R.id.sbProgressSelectVideo);
        // Playback has started without a tap, so progress is above zero at the outset.
        assertTrue(progress.getProgress() > 0);
        // The first tap pauses, so progress holds over 600 ms; the second tap resumes, so it moves
        // within 300 ms.
        tap(view(R.id.ivPlaySelectVideo));
        int paused = progress.getProgress();
        idle(600);
        assertEquals(paused, progress.getProgress());
        tap(view(R.id.ivPlaySelectVideo));
        idle(300);
        assertNotEquals(paused, progress.getProgress());

        // Deleting the preselected file makes next refuse with the not-exists toast and stay on
        // this screen.
        assertTrue(new File(((BaseFragment) screen()).getVideo().getPath()).delete());
        tap(view(R.id.tvSelectVideoNext));
        assertEquals(activity.getString(R.string.err_file_not_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof FragmentSelectVideo);
    }

    @Test
    public void aTileReboundFromCameraToVideoLosesTheCameraLook() {
        openSelectVideo();
        RecyclerView grid = view(R.id.rvSelectVideo);
        // As scrolling does: the camera entry's tile is reused for a video.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        ImageView picture = holder.itemView.findViewById(R.id.ivItemVideoSelectVideo);
        // Rebinds the holder shown for position 0 with the data at position 1. The image must then
        // use CENTER_CROP and an unscaled X, so whatever the camera binding set is undone.
        grid.getAdapter().bindViewHolder(holder, 1);
        assertEquals(ImageView.ScaleType.CENTER_CROP, picture.getScaleType());
        assertEquals(1f, picture.getScaleX(), 0f);
    }

    @Test
    public void leavingBeforeTheVideosAreListedDoesNotCrash() {
        openSelectVideo();
        // Installs a default handler that collects uncaught throwables, so a crash on another
        // thread is recorded instead of ending the run. The finally block restores the previous
        // handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A reload, as a camera result starts, then the screen's onDestroyView.
            model().createListVideos();
            model().onDestroy();
            // Idles 3 s so that work started by the reload can run after teardown; the crash list
            // must stay empty.
            idle(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void cameraAsksItsPermissionsThenRecordsAndTheClipIsListed() {
        // Both permissions start denied, so tapping the camera tile must request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        openSelectVideo();
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView grid = view(R.id.rvSelectVideo);
        // Child 0 is the camera tile.
        tap(grid.getChildAt(0));
        // Takes the activity started for the permission prompt off the queue, so the later null
        // check sees only a camera start.
        shadow.getNextStartedActivityForResult(); // the permission dialog
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Granted, but no camera app: nothing is started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadow.getNextStartedActivityForResult());

        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a resolver for ACTION_VIDEO_CAPTURE so the capture intent now has a target.
        // The screen then starts it with request code 2.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        tap(grid.getChildAt(0));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        assertEquals(2, started.requestCode);

        File recorded = clip("DCIM/TestClips/Camera/rec.mp4", 320, 240, 1, true);
        // Returns the recorded clip's media-store URI as the camera result. The grid reloads to
        // include it, under a Camera folder, while the title stays "All videos".
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.uriOf(recorded)));
        waitFor("recorded clip listed", 20000, () -> gridPaths().contains(recorded.getPath()));
        assertEquals(SizeUtils.formatSize(recorded.length()), folder("Camera").getFormatSize());
        assertEquals("All videos", title());

        // An address that the media store has no row for changes nothing.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.uriOf(new File(CLIPS, "none.mp4"))));
        // After a result for a URI with no matching row, the screen remains this one.
        assertTrue(screen() instanceof FragmentSelectVideo);
    }
}

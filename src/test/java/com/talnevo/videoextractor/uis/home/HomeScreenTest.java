/*
 * UI tests for the home screen: the list of the newest outputs and the screens it opens, the VIP
 * and rate icons before and after a purchase, cleanup of old files once storage permission is
 * granted, and the double back press to exit. Each test places files or preferences before
 * startApp, then drives the activity through taps, lifecycle calls and the back dispatcher.
 */
package com.talnevo.videoextractor.uis.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.uis.bill.BillActivity;
import com.talnevo.videoextractor.uis.gallery.FragmentGallery;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;
import com.talnevo.videoextractor.uis.select_video.FragmentSelectVideo;
import com.talnevo.videoextractor.utils.PrefHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.host.Host;

public class HomeScreenTest extends AppTestBase {

    private static final String OUT = "VideoCompress/VideoCompressed/";
    /**
     * One day in milliseconds; the long literal keeps 31 × DAY from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void homeShowsNewestThreeOutputsAndOpensTheScreens() {
        long now = System.currentTimeMillis();
        for (int s = 1; s <= 4; s++) {
            // out s lasts s seconds and was changed (5 − s) minutes ago, so out4 is newest and
            // out1, oldest, is left out.
            clip(OUT + "out" + s + ".mp4", 320, 240, s, false).setLastModified(now - (5 - s) * 60000L);
        }
        startApp();
        RecyclerView list = view(R.id.rvVideoApp);
        waitFor("three outputs", 20000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        idle(300);
        assertEquals(View.GONE, view(R.id.tvNoVideoHome).getVisibility());
        String[] durations = new String[3];
        for (int i = 0; i < 3; i++) {
            durations[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tvDurationItemVideoHome)).getText().toString();
        }
        // Newest first: out4, out3, out2.
        assertEquals("00:04 00:03 00:02", String.join(" ", durations));
        Host.screenshot(activity, "home-three-newest");

        tap(view(R.id.tvSeeAll));
        waitForScreen(FragmentGallery.class, 10000);
        tap(view(R.id.ivBackGallery));
        waitForScreen(FragmentHome.class, 10000);
        tap(view(R.id.layoutCompress));
        waitForScreen(FragmentSelectVideo.class, 10000);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForScreen(FragmentHome.class, 10000);

        RecyclerView again = view(R.id.rvVideoApp);
        // Home's view was rebuilt after navigating, so the list is looked up again.
        waitFor("list again", 20000, () -> again.getAdapter() != null && again.getChildCount() == 3);
        tap(again.getChildAt(0));
        waitForScreen(FragmentPreviewVideo.class, 10000);
        // The first row opens the newest output, out4.
        assertTrue(((BaseFragment) screen()).getVideo().getPath().endsWith("out4.mp4"));
    }

    @Test
    public void vipOpensBillingWhileUnpaidAndRateOpensTheStore() {
        startApp();
        ShadowActivity shadow = shadowOf(activity);
        tap(view(R.id.imgVip));
        // While unpaid, the VIP icon opens billing.
        assertEquals(BillActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        tap(view(R.id.imgRate));
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the app's store page.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        PrefHelper.Companion.getInstance(activity).putString(PrefHelper.Companion.getSTATUS_PURCHASE(), PrefHelper.Companion.getPURCHASE());
        // Pause and resume make home reread the purchase status, which hides both icons.
        controller.pause().resume();
        idle(300);
        assertEquals(View.GONE, view(R.id.imgVip).getVisibility());
        assertEquals(View.GONE, view(R.id.imgRate).getVisibility());
        Host.screenshot(activity, "home-paid-rated");
    }

    @Test
    public void grantedStoragePermissionCleansTempAndMonthOldOutputs() throws Exception {
        // Denied first so startApp has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File temp = new File(APP_FOLDER, "Temp/part.mp4");
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), new byte[]{1, 2, 3});
        File oldVideo = clip(OUT + "old.mp4", 320, 240, 1, false);
        File fresh = clip(OUT + "fresh.mp4", 320, 240, 1, false);
        File oldAudio = new File(APP_FOLDER, "AudioCompressed/old.mp3");
        oldAudio.getParentFile().mkdirs();
        Files.write(oldAudio.toPath(), new byte[]{1});
        // 31 days old must go and 29 days old must stay; the exact cutoff lies between and isn't
        // pinned here.
        long monthAgo = System.currentTimeMillis() - 31 * DAY;
        assertTrue(oldVideo.setLastModified(monthAgo) && oldAudio.setLastModified(monthAgo));
        fresh.setLastModified(System.currentTimeMillis() - 29 * DAY);

        startApp();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Hands the grant to the activity as the system would once the user accepts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("old outputs deleted", 10000, () -> !oldVideo.exists() && !oldAudio.exists());
        // The whole Temp folder is removed, not just its file.
        assertFalse(temp.getParentFile().exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        startApp();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.text_exit_app), ShadowToast.getTextOfLatestToast());
        // After 2.5 s the first press no longer counts, so the next press only starts the window
        // again.
        idle(2500);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        idle(500);
        // A press 0.5 s after the last one falls within two seconds and finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

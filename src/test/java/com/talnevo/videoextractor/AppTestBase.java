package com.talnevo.videoextractor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talnevo.videoextractor.utils.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.host.Host;

/**
 * Starts the app as a user does (host stand-ins installed, permissions granted, MainActivity as the
 * VIP screen opens it), makes clips with ffmpeg under /storage/emulated/0 and removes what a test made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTestBase {

    protected static final File CLIPS = new File(Host.STORAGE, "DCIM/TestClips");
    protected static final File APP_FOLDER = new File(Host.STORAGE, "VideoCompress");

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUpHost() {
        Host.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        deleteTree(APP_FOLDER);
        deleteTree(CLIPS);
        // PrefHelper keeps the first preferences it opens for the whole JVM, while Robolectric
        // gives every test a fresh application: let it open this test's, as the app would.
        try {
            java.lang.reflect.Field instance = PrefHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDownFiles() {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        for (File file : made) deleteTree(file);
        deleteTree(APP_FOLDER);
        deleteTree(CLIPS);
    }

    /** Launches MainActivity and lets the home screen load. */
    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
        return activity;
    }

    /** A test clip (testsrc video, and a sine sound when withAudio) of the given size and length. */
    protected File clip(String relativePath, int width, int height, int seconds, boolean withAudio) {
        File out = new File(Host.STORAGE, relativePath);
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds));
        if (withAudio) {
            cmd.addAll(List.of("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        }
        cmd.addAll(List.of("-pix_fmt", "yuv420p", "-shortest", out.getAbsolutePath()));
        run(cmd);
        made.add(out);
        return out;
    }

    /** Runs a command (ffmpeg, ffprobe) to its end and returns what it printed. */
    protected static String run(List<String> cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            assertTrue("timed out: " + cmd, process.waitFor(60, TimeUnit.SECONDS));
            assertTrue(cmd + " failed: " + output, process.exitValue() == 0);
            return output;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One ffprobe entry of the file's first stream of the given kind, e.g. ("v", "width"). */
    protected static String probe(File file, String stream, String entry) {
        return run(List.of("ffprobe", "-v", "error", "-select_streams", stream + ":0", "-show_entries",
                (entry.equals("duration") ? "format=" : "stream=") + entry, "-of",
                "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())).trim();
    }

    /** Runs the main looper with the clock moving on, for about the given time. */
    protected static void idle(long millis) {
        for (long spent = 0; spent <= millis; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    /** Idles the main looper, giving background work real time, until the condition holds. */
    protected static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view after the app's one-second double-tap guards have run out. */
    protected static void tap(View view) {
        idle(1100);
        assertTrue("not clickable: " + view, view.isShown() && view.isEnabled());
        view.performClick();
        idle(300);
    }

    protected <T extends View> T view(int id) {
        T view = activity.findViewById(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceName(id));
        return view;
    }

    /** The fragment shown in MainActivity's container. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain);
    }

    protected void waitForScreen(Class<? extends Fragment> type, long timeoutMillis) {
        waitFor(type.getSimpleName(), timeoutMillis, () -> type.isInstance(screen()) && screen().getView() != null);
    }

    /**
     * Goes home → compress entry → select video, taps the clip's tile, then Next: the options screen
     * with the clip as the chosen video.
     */
    protected void openOptions(File clip) {
        if (activity == null) startApp();
        tap(view(R.id.layoutCompress));
        waitForScreen(com.talnevo.videoextractor.uis.select_video.FragmentSelectVideo.class, 20000);
        androidx.recyclerview.widget.RecyclerView grid = view(R.id.rvSelectVideo);
        waitFor("video grid", 20000, () -> grid.getAdapter() != null && grid.getChildCount() > 1);
        for (int i = 1; i < grid.getChildCount()
                && !clip.getPath().equals(((com.talnevo.videoextractor.base.BaseFragment) screen()).getVideo().getPath()); i++) {
            tap(grid.getChildAt(i).findViewById(R.id.layoutItemSelectVideo));
        }
        assertTrue(clip.getPath().equals(((com.talnevo.videoextractor.base.BaseFragment) screen()).getVideo().getPath()));
        tap(view(R.id.tvSelectVideoNext));
        waitForScreen(com.talnevo.videoextractor.uis.menu_option.FragmentOptionCompress.class, 10000);
    }

    /** Puts a finger down and up on the seek bar at the given fraction of its track. */
    protected static void touch(android.widget.SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }

    protected static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

// Host stand-in for starting the app on a device: under Robolectric (run with
// `mvn -B test -Dtest=StartApp`) it installs the host stand-ins, grants what a user grants at the
// permission prompt and launches the activity that the launcher intent resolves to (the VIP screen):
// it prints its texts and saves target/screens/start.png. Then it does what a user does there:
// waits the 10 s until the close button shows, taps it, starts the screen that this opens (home),
// prints its texts and saves target/screens/home.png.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.talnevo.videoextractor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(launcher, 0);
        Activity start = show(launcher.setClassName(app, resolved.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), "start");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        start.findViewById(R.id.imgCancel).performClick();
        show(shadowOf(start).getNextStartedActivity(), "home");
    }

    /** Starts the intent's activity, lets it load, prints its texts and saves target/screens/NAME.png. */
    private static Activity show(Intent intent, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Lists load on background threads and post to the main thread: let them land.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Texts on " + activity.getClass().getSimpleName() + ":");
        for (String text : Host.visibleTexts(activity)) System.out.println("  " + text);
        // Glide cross-fades a loaded picture in from its first draw on: draw, let it finish, draw.
        Host.screenshot(activity, name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Screenshot: " + Host.screenshot(activity, name).getAbsolutePath());
        return activity;
    }
}

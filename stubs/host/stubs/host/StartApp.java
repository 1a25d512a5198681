// Host stand-in for starting the app on a device: under Robolectric (run with
// `mvn -B test -Dtest=StartApp`) it installs the host stand-ins, grants what a user grants at the
// permission prompt, launches the launcher activity from the launcher intent, prints the texts on
// screen and saves target/screens/home.png.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.talnevo.videoextractor.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(launcher, 0);
        System.out.println("Launcher activity: " + (resolved == null ? "none" : resolved.activityInfo.name));
        launcher.setClassName(app, MainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // Lists load on background threads and post to the main thread: let them land.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Texts on screen:");
        for (String text : Host.visibleTexts(activity)) System.out.println("  " + text);
        // Glide cross-fades a loaded picture in from its first draw on: draw, let it finish, draw.
        Host.screenshot(activity, "home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File shot = Host.screenshot(activity, "home");
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}

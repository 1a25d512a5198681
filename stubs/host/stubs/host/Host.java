// Host stand-in installer for the parts of a device that Robolectric lacks: the media store
// (MediaStoreProvider for authority "media"), MediaPlayer's knowledge of a file (its real duration,
// read with Debian's `ffprobe`) and the storage root /storage/emulated/0. The
// MediaMetadataRetriever shadow (ShadowFfprobeRetriever) comes from robolectric.properties.
// Also small helpers to look at screens: the texts shown and a PNG of a view.
package stubs.host;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Host {

    /** The device's shared storage root, a real folder here. */
    public static final File STORAGE = MediaStoreProvider.ROOT;

    private Host() {
    }

    /**
     * Call at the start of each test (Robolectric resets providers and MediaPlayer between tests).
     * Grants no permission.
     */
    public static void install() {
        STORAGE.mkdirs();
        // Native graphics set up their JNI constants on first use, and that races (the JVM
        // aborts) when several threads, such as Glide's decoders, get there at once: first use here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    }

    /**
     * MediaPlayer's view of a data source: the file's real duration. A source that is missing or
     * holds no readable media fails setDataSource with an IOException, as on a device.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = pathOf(source);
        ShadowFfprobeRetriever.Info info = path == null ? null : ShadowFfprobeRetriever.probe(path);
        if (info == null) throw Host.<RuntimeException>sneaky(new FileNotFoundException("can't play " + source));
        return new ShadowMediaPlayer.MediaInfo((int) info.durationMs, 0);
    }

    private static String pathOf(DataSource source) {
        String s;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            s = (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (s == null || !s.contains("://")) return s;
        Uri uri = Uri.parse(s);
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /** The texts of the TextViews (buttons included) that are shown under the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Saves the activity's window as target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * Saves a view as target/screens/NAME.png (a phone-sized 1080x1920 layout if it was never laid
     * out). Real pixels need @GraphicsMode(GraphicsMode.Mode.NATIVE) on the test.
     */
    public static File screenshot(View view, String name) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name.endsWith(".png") ? name : name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException("can't write " + file, e);
        }
        return file;
    }
}

// Host stand-in for android.media.MediaMetadataRetriever (the device's media framework, which
// Robolectric lacks): a Robolectric shadow that reads a file's real metadata with Debian's
// `ffprobe` and decodes real frames with `ffmpeg`. Registered for every test in
// src/test/resources/robolectric.properties (shadows=stubs.host.ShadowFfprobeRetriever).
package stubs.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaMetadataRetriever.class)
public class ShadowFfprobeRetriever {

    /** What ffprobe found in one file. */
    static final class Info {
        long durationMs;
        long bitrate = -1;
        boolean hasAudio;
        boolean hasVideo;
        int width;
        int height;
        int rotation;
    }

    /** Probe results by path, size and modification time, so a rewritten file is probed again. */
    private static final Map<String, Info> CACHE = new ConcurrentHashMap<>();

    private String path;
    private Info info;
    /** Copy of the bytes behind a FileDescriptor source, removed on release. */
    private File copy;

    @Implementation
    protected void setDataSource(String path) {
        // As on a device: a path that can't be opened is an IllegalArgumentException, a file that
        // opens but holds no readable media a RuntimeException.
        if (path == null) throw new IllegalArgumentException("null path");
        if (!new File(path).isFile()) throw new IllegalArgumentException(path + " does not exist");
        release();
        open(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        if (uri == null) throw new IllegalArgumentException("null uri");
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            setDataSource(uri.getPath());
            return;
        }
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) throw new IllegalArgumentException("couldn't open " + uri);
            setDataSource(pfd.getFileDescriptor(), 0, 0x7ffffffffffffffL);
        } catch (IOException | SecurityException e) {
            throw new IllegalArgumentException("couldn't open " + uri, e);
        }
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd) {
        setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        if (fd == null || !fd.valid()) throw new IllegalArgumentException("invalid file descriptor");
        release();
        try {
            // ffprobe runs in another process, so the bytes behind the descriptor go to a file.
            // The stream is not closed: the descriptor belongs to the caller.
            FileChannel in = new FileInputStream(fd).getChannel();
            long end = offset + Math.min(length, Math.max(0, in.size() - offset));
            copy = File.createTempFile("retriever", ".media");
            copy.deleteOnExit();
            try (FileChannel out = new FileOutputStream(copy).getChannel()) {
                for (long pos = offset; pos < end; ) {
                    long n = in.transferTo(pos, end - pos, out);
                    if (n <= 0) break;
                    pos += n;
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("couldn't read the file descriptor", e);
        }
        open(copy.getPath());
    }

    private void open(String file) {
        Info found = probe(file);
        if (found == null) throw new RuntimeException("setDataSource failed: status = 0x80000000");
        path = file;
        info = found;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (info == null) return null;
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(info.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                return info.bitrate >= 0 ? String.valueOf(info.bitrate) : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return info.hasAudio ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return info.hasVideo ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return info.hasVideo ? String.valueOf(info.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return info.hasVideo ? String.valueOf(info.height) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return info.hasVideo ? String.valueOf(info.rotation) : null;
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return frame(timeUs, -1, -1);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return frame(timeUs, -1, -1);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        return frame(timeUs, dstWidth, dstHeight);
    }

    @Implementation
    protected void release() {
        if (copy != null) copy.delete();
        copy = null;
        path = null;
        info = null;
    }

    /**
     * The frame at (or, past the end, just before the end of) timeUs, upright as shown, fitted in
     * the given size when one is given; null when the source has no picture.
     */
    private Bitmap frame(long timeUs, int width, int height) {
        if (info == null || !info.hasVideo) return null;
        long ms = Math.max(0, timeUs / 1000);
        if (info.durationMs > 0 && ms >= info.durationMs) ms = Math.max(0, info.durationMs - 100);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin",
                "-ss", String.format(Locale.US, "%.3f", ms / 1000.0), "-i", path, "-frames:v", "1"));
        if (width > 0 && height > 0) {
            cmd.addAll(Arrays.asList("-vf", "scale=" + width + ":" + height + ":force_original_aspect_ratio=decrease"));
        }
        cmd.addAll(Arrays.asList("-f", "image2pipe", "-c:v", "png", "-"));
        byte[] png = run(cmd);
        if (png == null || png.length == 0) return null;
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** ffprobe's view of the file, or null when it is missing or holds no stream ffprobe reads. */
    static Info probe(String file) {
        File f = new File(file);
        if (!f.isFile()) return null;
        String key = f.getAbsolutePath() + "|" + f.length() + "|" + f.lastModified();
        Info cached = CACHE.get(key);
        if (cached != null) return cached;
        byte[] out = run(Arrays.asList("ffprobe", "-v", "error", "-print_format", "json",
                "-show_format", "-show_streams", f.getAbsolutePath()));
        if (out == null) return null;
        try {
            JSONObject root = new JSONObject(new String(out, "UTF-8"));
            JSONObject format = root.optJSONObject("format");
            JSONArray streams = root.optJSONArray("streams");
            if (format == null || streams == null || streams.length() == 0) return null;
            Info i = new Info();
            i.durationMs = Math.round(format.optDouble("duration", 0) * 1000);
            i.bitrate = format.optLong("bit_rate", -1);
            for (int s = 0; s < streams.length(); s++) {
                JSONObject stream = streams.getJSONObject(s);
                String type = stream.optString("codec_type");
                JSONObject disposition = stream.optJSONObject("disposition");
                boolean coverArt = disposition != null && disposition.optInt("attached_pic") == 1;
                if ("audio".equals(type)) {
                    i.hasAudio = true;
                } else if ("video".equals(type) && !coverArt && !i.hasVideo) {
                    i.hasVideo = true;
                    i.width = stream.optInt("width");
                    i.height = stream.optInt("height");
                    i.rotation = rotation(stream);
                }
            }
            if (!i.hasAudio && !i.hasVideo) return null;
            CACHE.put(key, i);
            return i;
        } catch (JSONException | IOException e) {
            return null;
        }
    }

    /**
     * Clockwise degrees to turn the picture upright, as Android reports them (0, 90, 180, 270):
     * the old `rotate` tag gives them as they are; ffprobe's display-matrix rotation is
     * counterclockwise, so it is negated.
     */
    private static int rotation(JSONObject stream) {
        JSONObject tags = stream.optJSONObject("tags");
        int degrees = 0;
        if (tags != null && tags.has("rotate")) {
            degrees = tags.optInt("rotate");
        } else {
            JSONArray sideData = stream.optJSONArray("side_data_list");
            for (int j = 0; sideData != null && j < sideData.length(); j++) {
                JSONObject sd = sideData.optJSONObject(j);
                if (sd != null && sd.has("rotation")) degrees = -(int) Math.round(sd.optDouble("rotation"));
            }
        }
        return ((degrees % 360) + 360) % 360;
    }

    /** Runs a command; its standard output, or null when it fails. */
    private static byte[] run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return p.waitFor() == 0 ? out.toByteArray() : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}

// Host stand-in for the device's media store (the ContentProvider of authority "media", which
// Robolectric lacks): its video table lists the video files found under /storage/emulated/0 at
// each query, with the columns _id, _data, date_added (seconds) and bucket_display_name (the
// parent folder's name); it honours "column =?" selections joined by AND, "column [ASC|DESC]"
// sort orders, single-row uris (content://media/external/video/media/<id>) and delete.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    static final File ROOT = new File("/storage/emulated/0");
    private static final List<String> EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "mov", "webm", "avi", "m4v");
    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    /** Row ids by path: a path keeps its id for the whole run. */
    private static final Map<String, Long> IDS = new HashMap<>();
    /** Paths whose row was deleted while the file stayed, with the file's time then. */
    private static final Map<String, Long> DELETED = new HashMap<>();

    /** The row id of a path, given on first sight. */
    public static synchronized long idOf(String path) {
        Long id = IDS.get(path);
        if (id == null) {
            id = (long) IDS.size() + 1;
            IDS.put(path, id);
        }
        return id;
    }

    /** The single-row uri of a video file, as a camera app hands it back. */
    public static Uri uriOf(File file) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, idOf(file.getAbsolutePath()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        int[] index = new int[columns.length];
        for (int c = 0; c < columns.length; c++) {
            index[c] = Arrays.asList(COLUMNS).indexOf(columns[c]);
            if (index[c] < 0) throw new IllegalArgumentException("no such column: " + columns[c]);
        }
        List<Object[]> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) rows.sort(comparator(sortOrder));
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) values[c] = row[index[c]];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Object[]> rows = rows(uri, selection, selectionArgs);
        synchronized (MediaStoreProvider.class) {
            for (Object[] row : rows) {
                String path = (String) row[1];
                DELETED.put(path, new File(path).lastModified());
            }
        }
        if (!rows.isEmpty() && getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Object[]> rows = isItem(uri) ? rows(uri, null, null) : new ArrayList<>();
        if (rows.isEmpty()) throw new FileNotFoundException("no file for " + uri);
        return ParcelFileDescriptor.open(new File((String) rows.get(0)[1]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/video" : "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows come from the files themselves: a file written under the storage root is listed.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /** The rows of the uri's video table (empty for any other table) that the selection keeps. */
    private static List<Object[]> rows(Uri uri, String selection, String[] selectionArgs) {
        List<Object[]> rows = new ArrayList<>();
        if (!uri.getPathSegments().contains("video")) return rows;
        List<File> files = new ArrayList<>();
        walk(ROOT, files);
        for (File f : files) {
            String path = f.getAbsolutePath();
            synchronized (MediaStoreProvider.class) {
                Long deletedAt = DELETED.get(path);
                if (deletedAt != null && deletedAt == f.lastModified()) continue;
            }
            rows.add(new Object[]{idOf(path), path, f.lastModified() / 1000, f.getParentFile().getName()});
        }
        if (isItem(uri)) {
            long id = ContentUris.parseId(uri);
            rows.removeIf(row -> (long) row[0] != id);
        }
        if (selection != null && !selection.trim().isEmpty()) {
            String[] terms = selection.split("(?i)\\s+AND\\s+");
            for (int t = 0; t < terms.length; t++) {
                Matcher m = TERM.matcher(terms[t]);
                int column = m.matches() ? Arrays.asList(COLUMNS).indexOf(m.group(1)) : -1;
                if (column < 0 || selectionArgs == null || t >= selectionArgs.length) {
                    throw new IllegalArgumentException("unsupported selection: " + selection);
                }
                String arg = selectionArgs[t];
                rows.removeIf(row -> !String.valueOf(row[column]).equals(arg));
            }
        }
        return rows;
    }

    private static void walk(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, out);
            } else {
                String name = child.getName().toLowerCase(Locale.US);
                int dot = name.lastIndexOf('.');
                if (dot > 0 && EXTENSIONS.contains(name.substring(dot + 1))) out.add(child);
            }
        }
    }

    /** "col [ASC|DESC], ..." as a row order; equal rows keep the newer id first. */
    private static Comparator<Object[]> comparator(String sortOrder) {
        Comparator<Object[]> order = null;
        for (String term : sortOrder.trim().split("\\s*,\\s*")) {
            String[] parts = term.trim().split("\\s+");
            int column = Arrays.asList(COLUMNS).indexOf(parts[0]);
            if (column < 0) throw new IllegalArgumentException("no such column: " + parts[0]);
            Comparator<Object[]> c = (a, b) -> compare(a[column], b[column]);
            if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        return order.thenComparing((a, b) -> Long.compare((long) b[0], (long) a[0]));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }
}

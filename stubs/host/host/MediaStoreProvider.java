/*
 * No media scanner or stored index is involved: every query lists the storage folder again and
 * probes each audio and video file it finds with ffprobe.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The device's MediaStore on the host: answers queries on content://media/external/{video,audio,
 * images}/media[/id] from the files in the external storage folder, through a table made anew for
 * each query, so selections and sort orders work as on a device.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " _size INTEGER, duration INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
            + " mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER,"
            + " album TEXT, album_id INTEGER, artist TEXT, is_music INTEGER";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        String kind = segments.get(1);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (" + COLUMNS + ")");
        add(db, Host.storage(), kind);
        if (segments.size() > 3) {
            selection = selection == null ? "_id = " + Long.parseLong(segments.get(3))
                    : "(" + selection + ") AND _id = " + Long.parseLong(segments.get(3));
        }
        return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String mimeOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "mp4": case "3gp": case "mkv": case "webm": case "avi":
                return "video/" + ext;
            case "mov":
                return "video/quicktime";
            case "mp3":
                return "audio/mpeg";
            case "m4a": case "aac": case "wav": case "ogg": case "flac": case "amr":
                return "audio/" + ext;
            case "jpg": case "jpeg":
                return "image/jpeg";
            case "png": case "gif": case "webp": case "bmp":
                return "image/" + ext;
            default:
                return null;
        }
    }

    /** The file's content URI in this MediaStore, as the media scanner answers; null for a file of no media kind. */
    static Uri uriOf(File file) {
        String kind = kindOf(file);
        return kind == null ? null : Uri.parse("content://media/external/" + kind + "/media/" + idOf(file));
    }

    private static long idOf(File file) {
        // The id is the hash of the absolute path with the sign bit cleared, so a file keeps its
        // id across queries, whereas Android numbers rows as they are added; two paths with the
        // same hash get the same id.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    private static String kindOf(File file) {
        String mime = mimeOf(file);
        return mime == null ? null : mime.startsWith("image/") ? "images" : mime.substring(0, 5);
    }

    private static void add(SQLiteDatabase db, File dir, String kind) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                add(db, file, kind);
                continue;
            }
            if (!kind.equals(kindOf(file))) {
                continue;
            }
            ContentValues row = new ContentValues();
            String name = file.getName();
            row.put("_id", idOf(file));
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("datetaken", file.lastModified());
            row.put("mime_type", mimeOf(file));
            row.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", file.getParentFile().getName());
            row.put("album", file.getParentFile().getName());
            row.put("album_id", file.getParentFile().getAbsolutePath().hashCode());
            row.put("artist", "<unknown>");
            row.put("is_music", "audio".equals(kind) ? 1 : 0);
            // Images get no width or height here, though Android records an image's dimensions.
            if (!"images".equals(kind)) {
                Host.Facts facts = Host.probe(file.getAbsolutePath());
                if (facts != null) {
                    row.put("duration", facts.durationMs);
                    row.put("width", facts.width);
                    row.put("height", facts.height);
                }
            }
            db.insert("media", null, row);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are ignored: insert gives null and delete and update change nothing and report
        // zero rows, unlike Android's MediaStore, which stores or changes the rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

// Stand-in for the device's media database (MediaStore, authority "media"): in-memory SQLite, registered by tests.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * content://media/VOLUME/KIND/media[/ID] (KIND: images, video, audio): one table per volume and kind.
 * Insert fills _display_name, title, date_added and the bucket columns from _data when not given.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COMMON = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER";
    private static final String BUCKETS = ", bucket_id INTEGER, bucket_display_name TEXT";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only these two volumes exist here, unlike the platform, which also serves
        // "external_primary" from Android 10.
        for (String volume : new String[]{"external", "internal"}) {
            db.execSQL("CREATE TABLE " + volume + "_images (" + COMMON + BUCKETS
                    + ", width INTEGER, height INTEGER, datetaken INTEGER)");
            db.execSQL("CREATE TABLE " + volume + "_video (" + COMMON + BUCKETS
                    + ", width INTEGER, height INTEGER, datetaken INTEGER, duration INTEGER)");
            db.execSQL("CREATE TABLE " + volume + "_audio (" + COMMON + ", title_key TEXT, duration INTEGER,"
                    + " artist TEXT, album TEXT, is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
        }
        // Robolectric's native runtime caches its JNI classes on first use, with the JNIEnv of the thread that
        // gets there first. Thumbnails are decoded from descriptors on the image loader's threads; two of them
        // arriving first at once can abort the process ("JniConstants: Class not found"). A decode from a
        // descriptor here, on the thread that registers the store, makes that first use before them.
        try (ParcelFileDescriptor none = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_ONLY)) {
            BitmapFactory.decodeFileDescriptor(none.getFileDescriptor());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0) + "_" + uri.getPathSegments().get(1);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        String data = v.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            String name = file.getName();
            if (!v.containsKey("_display_name")) v.put("_display_name", name);
            if (!v.containsKey("title")) v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (!table(uri).endsWith("_audio") && file.getParentFile() != null) {
                if (!v.containsKey("bucket_id")) v.put("bucket_id", file.getParent().toLowerCase().hashCode());
                if (!v.containsKey("bucket_display_name")) v.put("bucket_display_name", file.getParentFile().getName());
            }
        }
        if (!v.containsKey("date_added")) v.put("date_added", System.currentTimeMillis() / 1000);
        long id = db.insert(table(uri), null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This removes only the row, while the platform's media provider also deletes the file on
        // disk.
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    /** An item's mime_type. */
    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) return null;
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Asked for an image of a video (its thumbnail), gives its first frame, taken by Debian's ffmpeg. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String type = getType(uri);
        if (type == null || !type.startsWith("video/") || !mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            File frame = File.createTempFile("thumb", ".png");
            frame.deleteOnExit();
            Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-v", "error", "-i", c.getString(0),
                    "-frames:v", "1", frame.getPath()).redirectInput(new File("/dev/null")).start();
            if (ffmpeg.waitFor() != 0 || frame.length() == 0) throw new FileNotFoundException("no frame in " + uri);
            return new AssetFileDescriptor(ParcelFileDescriptor.open(frame, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException | InterruptedException e) {
            throw new FileNotFoundException(uri + ": " + e);
        }
    }

    /** Opens the file named in the row's _data column. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) throw new FileNotFoundException(uri.toString());
            // There is no permission check here, whereas the platform's provider checks the
            // caller's read or write access first.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}

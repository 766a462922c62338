// Stand-in for the device's media scanner: a Robolectric shadow of MediaScannerConnection, registered in robolectric.properties.
package mediastore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * A scan finds the file's row in the media store (by _data) or adds one with its type, size and dates,
 * then hands the row's content Uri (null for a missing file or one that is not an image, video or audio)
 * to the listener on the main thread. A type given without a slash ("mp4") is taken as an extension.
 */
@Implements(MediaScannerConnection.class)
public class MediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // This scans synchronously on the caller's thread, whereas the platform's scanFile returns
        // at once and scans in the background.
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            Uri uri = scan(context.getContentResolver(), path, mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null);
            if (callback != null) main.post(() -> callback.onScanCompleted(path, uri));
        }
    }

    private static Uri scan(ContentResolver resolver, String path, String type) {
        File file = new File(path);
        if (type == null || !type.contains("/")) {
            String ext = type != null ? type : file.getName().substring(file.getName().lastIndexOf('.') + 1);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (type == null || !file.isFile()) return null;
        String kind = type.startsWith("image/") ? "images" : type.startsWith("video/") ? "video"
                : type.startsWith("audio/") ? "audio" : null;
        if (kind == null) return null;
        Uri table = Uri.parse("content://media/external/" + kind + "/media");
        try (Cursor c = resolver.query(table, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) return ContentUris.withAppendedId(table, c.getLong(0));
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("mime_type", type);
        v.put("_size", file.length());
        v.put("date_modified", file.lastModified() / 1000);
        if (!kind.equals("audio")) v.put("datetaken", file.lastModified());
        return resolver.insert(table, v);
    }
}

/*
 * Shared helpers for Robolectric tests of the gallery and video screens. setUpDevice grants
 * storage permissions, registers the media-store provider and empties the static lists in Utils,
 * so it runs before a test places photos. photo writes a solid-colour JPEG under DCIM and inserts
 * it into the media store; centre and near then compare colours with a tolerance that survives
 * JPEG loss. waitFor advances the main looper while background threads run, and next uses it to
 * catch an activity the app started. find, tap and touch locate views in a hierarchy and drive
 * them with real touch events.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** Photos on storage, the media store, waiting for background work, finding views. */
class GalleryTestSupport {
    static void setUpDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaStoreProvider under the "media" authority that MediaStore content URIs
        // use, so the inserts in photo and the app's own queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Utils keeps picks and albums in static fields that every activity shares, so each list
        // is emptied before a test builds any screen.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        Utils.buckets.clear();
        Utils.noOfPics = 0; // statics start afresh in each process
    }

    static File appFolder() {
        // Only builds the path; nothing is created, so callers check exists() themselves.
        return new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker");
    }

    /** A real JPEG of one colour, registered in the media store. */
    static File photo(String album, String name, int color, int w, int h) throws Exception {
        // Each album is a folder under DCIM; mkdirs returns false when the folder already exists,
        // which is harmless for a second photo in the same album.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps a flat colour close to its source; near() absorbs the small drift
            // that remains.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.WIDTH, w);
        v.put(MediaStore.Images.Media.HEIGHT, h);
        // The insert is what makes the file visible to media-store queries; writing the file alone
        // would not list it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file;
    }

    /** The colour in the middle of an image file. */
    static int centre(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        // The middle pixel stays clear of JPEG edge artefacts, so a one-colour image reads back
        // close to the colour it was made with.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean near(int a, int b) {
        // Each of red, green and blue may differ by at most 23 of 255, and alpha is ignored; for
        // example 0xFF102030 and 0xFF1A2A3A differ by 10 per channel and count as near.
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    /** Lets the main looper, its clock and the background threads run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // 1500 rounds advance the looper clock by up to 30 s and sleep at least 7.5 s of real time
        // in all before the test fails with the given description.
        for (int i = 0; i < 1500; i++) {
            // Advancing the clock fires delayed messages; the real sleep afterwards gives
            // background threads time to post their results to the main looper.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the app starts and creates it from that Intent. */
    static <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand out the matching Intent, since a captured local
        // must be effectively final.
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent i;
            // Drains the started-activity queue on each round; Intents for other classes are
            // consumed and dropped, so a later next() call for one of them would not find it.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    started[0] = i;
                    return true;
                }
            }
            return false;
        });
        // setup() runs create, start, resume and visible, so the returned activity has a laid-out
        // view ready for find and tap.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> match) {
        // Depth-first with the parent before its children: the first view in layout order that has
        // the type and passes match is returned, or null if none does.
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap at the view's centre, given to the window as the screen gives it. */
    static void tap(View v) {
        int[] at = new int[2];
        // Window coordinates are what the root view expects in dispatchTouchEvent, so the event
        // lands at the view's centre once the hierarchy offsets it.
        v.getLocationInWindow(at);
        // DOWN then UP at the same point, so click listeners fire through the normal touch path
        // rather than through performClick.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            touch(v.getRootView(), action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
        }
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with metaState 0; each call makes and sends one
        // event.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched, so nothing may keep a reference to it
        // afterwards.
        e.recycle();
    }
}

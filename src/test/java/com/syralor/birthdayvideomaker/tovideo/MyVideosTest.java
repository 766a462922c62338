/*
 * Robolectric tests of MyVideoActivity and of reaching it from MainActivity. Each test fills the
 * media store with video rows and sets their DATE_TAKEN values to fix the order it expects. The
 * tests then check which rows the list shows and in what order, and what opening, sharing and
 * deleting a row do. They also check which thumbnail a reused row ends up with, and how the empty
 * state starts a new video. Helpers come from VideoPlayerTest and GalleryTestSupport, and clip
 * needs an ffmpeg binary on the host.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.VideoViewActivity;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyVideoActivity;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /**
     * Updates DATE_TAKEN on every row whose DATA equals path; the tests give larger values to the
     * videos they expect higher in the list.
     */
    private static void taken(String path, long when) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATE_TAKEN, when);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                v, MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    /**
     * Reads the title of a child that is laid out on screen; rows scrolled out of view have no
     * child to read.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvVideoTitle)).getText().toString();
    }

    /** "My videos": the app folder's videos, newest first; open, share and delete one. */
    @Test
    public void listsOpensSharesAndDeletes() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // offline: the list has no ad slots
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The titles asserted below are these file names without their .mp4 extension.
        String older = VideoPlayerTest.saveVideo("Portrait", "older.mp4");
        String newer = VideoPlayerTest.saveVideo("Square", "party.mp4");
        // A video outside the app folder, given the largest DATE_TAKEN of the three at 3000.
        File other = new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4");
        other.getParentFile().mkdirs();
        other.createNewFile();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, other.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        taken(older, 1000);
        taken(newer, 2000);
        taken(other.getAbsolutePath(), 3000);

        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rvAlubmPhotos);
        // Two rows, not three: Movies/other.mp4 is left out even though it is the newest.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("party", title(list, 0));
        assertEquals("older", title(list, 1));

        // Tapping the thumbnail, not the row, starts the player with the file path and a
        // fromactivity of main.
        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer, play.getStringExtra("videourl"));
        assertEquals("main", play.getStringExtra("fromactivity"));

        list.getChildAt(0).findViewById(R.id.ivBtnShare).performClick();
        ShadowLooper.idleMainLooper();
        VideoPlayerTest.assertSharedInChooser(shadowOf(activity).getNextStartedActivity(), newer);

        // Row 1 holds older; only the dialog's positive button removes the file and its
        // media-store row, as the checks after it show.
        list.getChildAt(1).findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(older).exists());
        // A count of 0 shows that the media-store row went together with the file.
        assertEquals(0, VideoPlayerTest.rows(older));
        // The adapter shrinks in place, and the remaining video moves to position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("party", title(list, 0));
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // with no video left, the create-story prompt shows instead of the list
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llCreateStroy).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A real clip of one colour in the app folder, registered in the media store. */
    private static String clip(String name, String colour) throws Exception {
        // The clips go in app_folder_name/Square under external storage, so they sit in the app
        // folder the list reads.
        File dir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder_name) + "/Square");
        dir.mkdirs();
        File f = new File(dir, name);
        // Makes a 0.2 s, 64x64 clip of one colour with ffmpeg's lavfi colour source; -y
        // overwrites, -v error keeps output quiet, inheritIO shows any errors in the test log, and
        // a non-zero exit fails the test.
        Process ffmpeg = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "color=c=" + colour + ":s=64x64:d=0.2", "-pix_fmt", "yuv420p", f.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    /** A row bound again before its earlier thumbnail has loaded shows the thumbnail of the video it now holds. */
    @Test
    public void recycledRowShowsItsOwnThumbnail() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        taken(clip("red.mp4", "red"), 1000);
        taken(clip("green.mp4", "green"), 2000);
        MyVideoActivity activity = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAlubmPhotos);
        ImageLoader loader = ImageLoader.getInstance();
        // Waits until the memory cache holds two keys, one per thumbnail, then empties it so the
        // binds below load again instead of taking the cached images.
        GalleryTestSupport.waitFor("thumbnails", () -> loader.getMemoryCache().keys().size() == 2);
        loader.clearMemoryCache();
        // A holder built by hand and bound directly, so the test alone decides the order in which
        // loads start on one ImageView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ImageView thumb = holder.itemView.findViewById(R.id.ivVideoThumb);
        list.getAdapter().bindViewHolder(holder, 0); // green, the newest
        // Any BitmapDrawable means the green load has finished; its colour is checked only at the
        // end.
        GalleryTestSupport.waitFor("green thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);

        // the red thumbnail is still loading when the row is bound to the green video again
        list.getAdapter().bindViewHolder(holder, 1);
        // Binding 0 again asks for green while red is still in flight; the image that stays must
        // be green, not whichever load finished last.
        list.getAdapter().bindViewHolder(holder, 0);
        // Two keys again means the red load has produced its bitmap, so any late display of it is
        // already on its way.
        GalleryTestSupport.waitFor("red thumbnail loaded", () -> loader.getMemoryCache().keys().size() == 2);
        // The sleep and the idle let whatever the red load posts to the main looper run before the
        // image is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The centre must be clearly green: green above 100 and red below 60.
        assertTrue(Color.green(centre) > 100 && Color.red(centre) < 60);
    }

    /** With no video yet, the create button starts a new video as home's does: no pick kept, the album list opens. */
    @Test
    public void emptyListCreatesAVideo() throws Exception {
        // Grants storage permissions, registers the media store and empties the Utils lists before
        // the stale pick is added.
        GalleryTestSupport.setUpDevice();
        Utils.selectImageList.add(new ImageSelect()); // a pick left from an earlier video
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A real tap through the window, so the home screen's touch handling runs as it would on a
        // device.
        GalleryTestSupport.tap(home.findViewById(R.id.btnMyVideos));
        MyVideoActivity videos = GalleryTestSupport.next(MyVideoActivity.class);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.llCreateStroy).getVisibility());

        View create = videos.findViewById(R.id.ivBtnCreate);
        GalleryTestSupport.tap(create);
        AlbumListActivity albums = GalleryTestSupport.next(AlbumListActivity.class);
        assertTrue(Utils.selectImageList.isEmpty());
        // Screen coordinates of the create button: the album list must receive its horizontal
        // centre as the first value of the reveal start location extra.
        int[] at = new int[2];
        create.getLocationOnScreen(at);
        assertEquals(at[0] + create.getWidth() / 2,
                albums.getIntent().getIntArrayExtra(AlbumListActivity.ARG_REVEAL_START_LOCATION)[0]);
    }
}

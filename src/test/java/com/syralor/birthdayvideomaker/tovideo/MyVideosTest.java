package com.syralor.birthdayvideomaker.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.VideoViewActivity;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyVideoActivity;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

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

    private static void taken(String path, long when) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATE_TAKEN, when);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                v, MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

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
        String older = VideoPlayerTest.saveVideo("Portrait", "older.mp4");
        String newer = VideoPlayerTest.saveVideo("Square", "party.mp4");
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
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("party", title(list, 0));
        assertEquals("older", title(list, 1));

        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer, play.getStringExtra("videourl"));
        assertEquals("main", play.getStringExtra("fromactivity"));

        list.getChildAt(0).findViewById(R.id.ivBtnShare).performClick();
        ShadowLooper.idleMainLooper();
        VideoPlayerTest.assertSharedInChooser(shadowOf(activity).getNextStartedActivity(), newer);

        list.getChildAt(1).findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(older).exists());
        assertEquals(0, VideoPlayerTest.rows(older));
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

    /** With no video yet, the create button starts a new video as home's does: no pick kept, the album list opens. */
    @Test
    public void emptyListCreatesAVideo() throws Exception {
        GalleryTestSupport.setUpDevice();
        Utils.selectImageList.add(new ImageSelect()); // a pick left from an earlier video
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestSupport.tap(home.findViewById(R.id.btnMyVideos));
        MyVideoActivity videos = GalleryTestSupport.next(MyVideoActivity.class);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.llCreateStroy).getVisibility());

        View create = videos.findViewById(R.id.ivBtnCreate);
        GalleryTestSupport.tap(create);
        AlbumListActivity albums = GalleryTestSupport.next(AlbumListActivity.class);
        assertTrue(Utils.selectImageList.isEmpty());
        int[] at = new int[2];
        create.getLocationOnScreen(at);
        assertEquals(at[0] + create.getWidth() / 2,
                albums.getIntent().getIntArrayExtra(AlbumListActivity.ARG_REVEAL_START_LOCATION)[0]);
    }
}

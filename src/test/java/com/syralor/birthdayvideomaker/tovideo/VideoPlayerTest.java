/*
 * Tests the video player screen against a file of a few plain bytes, not a real video. saveVideo
 * writes it under the app folder and inserts its path into a MediaStoreProvider registered for the
 * "media" authority. open then hands the activity's VideoView a shadow MediaPlayer that reports a
 * 65 s duration, through the view's prepared listener. The tests click the player's controls and
 * check playback state, the time labels, deletion of both file and row, and the intents started
 * for home, sharing and the Facebook post screen.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.FacebookShareActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Absolute path of the video saved before each test.
     */
    private String path;

    @Before
    public void saveVideo() throws Exception {
        // MediaStore content URIs use the "media" authority, so registering the provider under it
        // routes this test's inserts and queries to that provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        path = saveVideo("Square", "party.mp4");
    }

    /** A rendered video under the app folder, with its media store row. */
    static String saveVideo(String mode, String name) throws Exception {
        // The folder sits under external storage at the app folder name plus the mode, e.g. mode
        // Square gives its Square subfolder.
        File dir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_folder_name) + "/" + mode);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only these bytes are written; playback is driven by the shadows, never by decoding
            // the file.
            out.write("....ftypisom-video-bytes".getBytes());
        }
        ContentValues v = new ContentValues();
        // Only the DATA column is filled, which is what rows and assertSharedInChooser match on.
        v.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    static int rows(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    private VideoViewActivity open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("videourl", path).putExtra("fromactivity", from);
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        // the player reports the file ready: 65 s long
        MediaPlayer mp = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowVideoView vv = shadowOf((VideoView) activity.findViewById(R.id.vvScreen));
        // Confirms the activity gave the VideoView this path before the prepared callback is
        // fired.
        assertEquals(path, vv.getVideoPath());
        vv.getOnPreparedListener().onPrepared(mp);
        return activity;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Play from the button, pause by a tap on the screen, seek with the bar. */
    @Test
    public void playsPausesAndSeeks() {
        VideoViewActivity activity = open("main");
        VideoView vv = activity.findViewById(R.id.vvScreen);
        SeekBar seek = activity.findViewById(R.id.seekVideo);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // 65000 ms sets the bar's maximum and reads as 01:05.
        assertEquals(65000, seek.getMax());
        assertEquals("01:05", text(activity, R.id.tvSeekRight));
        // After being prepared, the view must stand at 1000 ms and not be playing.
        assertEquals(1000, vv.getCurrentPosition());
        assertFalse(vv.isPlaying());

        activity.findViewById(R.id.ivBtnPreview).performClick();
        assertTrue(vv.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.ivBtnPreview).getVisibility());

        activity.findViewById(R.id.rlScreenView).performClick();
        assertFalse(vv.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBtnPreview).getVisibility());

        // The listener is called directly with fromUser true; 42000 ms must move the view there
        // and read as 00:42.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 42000, true);
        assertEquals(42000, vv.getCurrentPosition());
        assertEquals("00:42", text(activity, R.id.tvSeekLeft));

        // back goes to the home on a fresh task
        activity.findViewById(R.id.ivBtnBack).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Cancel leaves the video playable; OK removes the file and its row, then the home shows. */
    @Test
    public void deleteCancelThenConfirm() {
        VideoViewActivity activity = open("main");
        VideoView video = activity.findViewById(R.id.vvScreen);
        ShadowVideoView vv = shadowOf(video);

        activity.findViewById(R.id.ivBtnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel must leave the shadow in its RESUME state and the file in place, so playing works
        // again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the player was suspended for the dialog; Cancel reopens it
        assertEquals(ShadowVideoView.RESUME, vv.getCurrentVideoState());
        activity.findViewById(R.id.ivBtnPreview).performClick();
        assertTrue(video.isPlaying());
        assertTrue(new File(path).exists());

        activity.findViewById(R.id.ivBtnDelete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK removes the file and its row at once, but the home is not started yet; it must appear
        // only after 2 s of looper time, with exactly NEW_TASK and CLEAR_TASK as its flags.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(path).exists());
        assertEquals(0, rows(path));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }

    /** The share sheet: Facebook first (opens the post screen), then video apps except Facebook's own. */
    @Test
    public void shareSheetAndQuickShare() {
        // Two senders of video are registered, one under Facebook's package, which the sheet must
        // leave out.
        addSender("com.example.messenger", "Messenger");
        addSender("com.facebook.katana", "Facebook app");
        VideoViewActivity activity = open("vmaker");

        activity.findViewById(R.id.ivBtnShare).performClick();
        // Robolectric's showDialog asks onCreateDialog(int); Android asks onCreateDialog(int, Bundle), as here
        Dialog sheet = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(Bundle.class, null));
        sheet.show();
        ShadowLooper.idleMainLooper();
        // The sheet's grid is found by searching its window's decor view.
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        StringBuilder titles = new StringBuilder();
        // Each item is a MenuItem; titles are joined with ';', so the expected text means Facebook
        // first, then Messenger only.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.append(((android.view.MenuItem) grid.getAdapter().getItem(i)).getTitle()).append(';');
        }
        assertEquals("Facebook;Messenger;", titles.toString());

        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.messenger", "com.example.messenger.Share"), send.getComponent());
        assertEquals("video/*", send.getType());

        // Position 0 must open FacebookShareActivity with the video's path.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        Intent fb = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), fb.getComponent().getClassName());
        assertEquals(path, fb.getStringExtra("videourl"));

        // quick share scans the file first, to share its media store Uri
        activity.findViewById(R.id.img_share).performClick();
        ShadowLooper.idleMainLooper();
        assertSharedInChooser(shadowOf(activity).getNextStartedActivity(), path);
    }

    /** A chooser over ACTION_SEND of the video's media store content Uri. */
    static void assertSharedInChooser(Intent chooser, String path) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap an ACTION_SEND whose stream Uri, queried in the media provider,
        // gives back the row holding this path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                send.getParcelableExtra(Intent.EXTRA_STREAM), new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
        }
    }

    private static void addSender(String pkg, String label) {
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    public static <T extends View> T find(View v, Class<T> type) {
        // Uses a predicate that accepts any view of the type, so the shared search settles on the
        // first match.
        return GalleryTestSupport.find(v, type, t -> true);
    }
}

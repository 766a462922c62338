/*
 * Drives the video maker screens end to end under Robolectric. preview writes solid-colour JPEG
 * frames, puts them in the static Utils selection list and presses Next on the arrange screen to
 * reach the maker. The tests then click its controls and check views, toasts, Utils fields and
 * PreferenceManager flags. save and exitsUntil step the main looper with NoExit installed as the
 * security manager, so the app's System.exit calls throw ExitBlocked instead of ending the JVM;
 * the previous manager is restored in a finally. Saved videos are checked with the ffmpeg and
 * ffprobe command-line tools, which ProcessBuilder looks up by name on the PATH.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static com.syralor.birthdayvideomaker.tovideo.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.images.editpack.PhotoEditorActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.AudioSelectActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.VideoViewActivity;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyVideoActivity;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import exitguard.NoExit;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerTest {
    @Before
    public void setUp() {
        setUpDevice();
    }

    /** Preview, slide time, filter, theme, music, save with ffmpeg; then refusals and a video without music. */
    @Test
    public void previewAndSaveVideos() throws Exception {
        // Three colours give three frames, so the pager adapter must report three pages.
        VideoMakerActivity maker = preview(Color.RED, Color.GREEN, Color.BLUE);
        ViewPager pager = maker.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // getChildAt(0) is null until the pager has built a page view, so the click waits for one.
        waitFor("pages", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // A tap on a page must start the photo editor for a result; the default of 0 in
        // getIntExtra means a missing viewsave extra fails the check.
        ShadowActivity.IntentForResult edit = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("viewsave", 0));

        View toolbar = maker.findViewById(R.id.toolbar), play = maker.findViewById(R.id.ivbtn_preview);
        // The preview button toggles: the first click hides the toolbar, the second shows it
        // again, and the third starts a run that is left to play out.
        play.performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        play.performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        play.performClick();
        android.widget.ImageView shown = maker.findViewById(R.id.iv_preview);
        // Both parts are needed: a frame is on screen and the toolbar is back, which together mark
        // the end of the run.
        waitFor("the slideshow to run to its end", () -> shown.getDrawable() != null && toolbar.getVisibility() == View.VISIBLE);

        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        maker.findViewById(R.id.tv_sec_four).performClick();
        // Four seconds for each of three slides gives 3 × 4 = 12 s, shown as 00:12.
        assertEquals("00:12", ((TextView) maker.findViewById(R.id.tv_seek_player)).getText().toString());
        // Pressing the time button again must keep the chosen total.
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        assertEquals("00:12", ((TextView) maker.findViewById(R.id.tv_seek_player)).getText().toString());

        maker.findViewById(R.id.ivbtn_preview_filter).performClick();
        LinearLayout strip = maker.findViewById(R.id.ll_hs_container);
        // The filter strip holds 29 entries; a click on the thumb at index 3 must set
        // Utils.filterIndex to 3.
        assertEquals(29, strip.getChildCount());
        strip.getChildAt(3).findViewById(R.id.llThumb).performClick();
        assertEquals(3, Utils.filterIndex);

        maker.findViewById(R.id.ivbtn_preview_theme).performClick();
        LinearLayout themes = maker.findViewById(R.id.ll_hs_container);
        // The same container is refilled with 10 theme entries when the theme button is pressed.
        assertEquals(10, themes.getChildCount());
        themes.getChildAt(2).findViewById(R.id.llThumb).performClick();
        assertEquals(R.drawable.n_b3, Utils.themeResId);

        File tone = tone();
        // MediaInfo(3000, 0) registers a 3000 ms duration with no preparation delay, so the shadow
        // MediaPlayer can load the real file's path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        // The offline music button must start AudioSelectActivity for a result with mindex 1.
        Intent pickMusic = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(AudioSelectActivity.class.getName(), pickMusic.getComponent().getClassName());
        assertEquals(1, pickMusic.getIntExtra("mindex", 0));
        // The result is delivered as the picker would return it; idling the looper runs the work
        // the activity posts after receiving it.
        shadowOf(maker).receiveResult(pickMusic, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", tone.getPath()).putExtra("audioname", "tone"));
        ShadowLooper.idleMainLooper();
        // Each preview plays the music from the start last chosen on the music bar.
        java.lang.reflect.Field music = VideoMakerActivity.class.getDeclaredField("mPlayer");
        music.setAccessible(true);
        // Two different starts show that each run seeks to the bar's latest value, not one kept
        // from the previous run; e.g. progress 2000 must give a pending seek of 2000 ms.
        for (int start : new int[]{1000, 2000}) {
            maker.findViewById(R.id.ivbtn_preview_music).performClick();
            ((android.widget.SeekBar) maker.findViewById(R.id.seek_music)).setProgress(start);
            play.performClick();
            assertEquals(start, shadowOf((android.media.MediaPlayer) music.get(maker)).getPendingSeek());
            waitFor("the preview to end", () -> toolbar.getVisibility() == View.VISIBLE);
        }

        // save returns the intent that opened the player, whose videourl must be the file under
        // Square in the app folder.
        Intent player = save(maker, "Party");
        File party = new File(appFolder(), "Square/Party.mp4");
        assertEquals(party.getPath(), player.getStringExtra("videourl"));
        // streams joins one codec type per stream, so "video,audio" means the file has exactly one
        // video and one audio stream, in that order.
        assertEquals("video,audio", streams(party));
        // the scan lists it in My videos, its picture the video's first frame
        MyVideoActivity videos = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View listed = ((RecyclerView) videos.findViewById(R.id.rvAlubmPhotos)).getChildAt(0);
        assertEquals("Party", ((TextView) listed.findViewById(R.id.tvVideoTitle)).getText().toString());
        waitFor("its picture", () -> ((ImageView) listed.findViewById(R.id.ivVideoThumb)).getDrawable() != null);

        // A new run: an empty name and a used one are refused; without music the video is made.
        VideoMakerActivity again = preview(Color.YELLOW, Color.CYAN);
        again.findViewById(R.id.ivbtn_preview_filter).performClick();
        assertEquals(29, ((LinearLayout) again.findViewById(R.id.ll_hs_container)).getChildCount());
        again.findViewById(R.id.ivBtnNext).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog is idled so its buttons are laid out before their line counts are read.
        ShadowLooper.idleMainLooper();
        // on the small screen both buttons read in full, on one line each
        assertEquals(1, ((TextView) ask.findViewById(R.id.btn_save)).getLineCount());
        assertEquals(1, ((TextView) ask.findViewById(R.id.btn_cancel)).getLineCount());
        ((EditText) ask.findViewById(R.id.edStoryName)).setText("");
        ask.findViewById(R.id.btn_save).performClick();
        // An empty name is refused with a toast.
        assertEquals("Please Enter Memory Name.", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.edStoryName)).setText("Party");
        // "Party" already exists from the first save, so it is refused and the dialog must stay
        // open.
        ask.findViewById(R.id.btn_save).performClick();
        assertEquals("Memory Name Already Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_cancel).performClick();
        // No music was picked in this run, so the saved file must hold only a video stream.
        save(again, "Quiet");
        assertEquals("video", streams(new File(appFolder(), "Square/Quiet.mp4")));
    }

    /** Refused slide time and music; a save whose music is gone fails in the preview, one whose frame cannot be written is made once. */
    @Test
    public void badInputAndFailedSavesKeepThePreview() throws Exception {
        // Two frames make a slide time of 1.5 s total 2 × 1.5 = 3 s, checked as 00:03.
        VideoMakerActivity maker = preview(Color.RED, Color.GREEN);
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        maker.findViewById(R.id.tv_sec_custom).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((EditText) time.findViewById(R.id.edSlideTime)).setText(".");
        time.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        assertTrue(time.isShowing());
        ((EditText) time.findViewById(R.id.edSlideTime)).setText("1.5");
        time.findViewById(R.id.tvSave).performClick();
        assertFalse(time.isShowing());
        assertEquals("00:03", ((TextView) maker.findViewById(R.id.tv_seek_player)).getText().toString());

        // A file that is no music is not taken
        File broken = new File(appFolder(), "broken.mp3");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not music".getBytes());
        }
        pickMusic(maker, broken);
        assertEquals("Selected Music can not be played.", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getIsMusic());

        // The music picked is gone by the time of saving: no video, the preview stays
        File tone = tone();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        pickMusic(maker, tone);
        assertTrue(PreferenceManager.getIsMusic());
        // The tone is deleted after it was accepted, so the music is gone only when the save
        // starts.
        tone.delete();
        maker.findViewById(R.id.ivBtnNext).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edStoryName)).setText("Lost");
        ask.findViewById(R.id.btn_save).performClick();
        // The latest dialog after pressing save is the one shown while the video is made.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Exit requests are counted until that dialog closes; 0 means the failed save never asked
        // to end the process.
        assertEquals(0, exitsUntil(() -> !progress.isShowing()));
        assertEquals("Video Memory could not be created.", ShadowToast.getTextOfLatestToast());
        assertFalse(maker.isFinishing());
        assertFalse(new File(appFolder(), "Square/Lost.mp4").exists());
        // QyzxcTmp/1.jpg still exists after the failure, whereas a successful save (see save) must
        // remove the whole folder.
        assertTrue(new File(appFolder(), "QyzxcTmp/1.jpg").exists());

        // Without the music, and the last frame's file not writable: the video is made once
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.btn_remove_music).performClick();
        assertFalse(PreferenceManager.getIsMusic());
        // A directory named frame_00002.jpg takes that path, so no file can be written there.
        new File(appFolder(), "frame_00002.jpg").mkdirs();
        save(maker, "Again");
        // Six more seconds of stepping after save returned must bring no further exit request; the
        // one request save already waited for is the only one.
        long end = System.currentTimeMillis() + 6000;
        assertEquals(0, exitsUntil(() -> System.currentTimeMillis() > end));
        assertEquals("video", streams(new File(appFolder(), "Square/Again.mp4")));
    }

    /**
     * Same steps as the music pick in previewAndSaveVideos, with the file's own name passed as
     * audioname.
     */
    static void pickMusic(VideoMakerActivity maker, File music) {
        maker.findViewById(R.id.ivbtn_preview_music).performClick();
        maker.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        Intent pick = shadowOf(maker).getNextStartedActivityForResult().intent;
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", music.getPath()).putExtra("audioname", music.getName()));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the app until the condition holds, its System.exit blocked; gives how often it asked to exit. */
    @SuppressWarnings("removal")
    static int exitsUntil(java.util.function.BooleanSupplier done) throws Exception {
        // The manager in place before is kept so the finally can put it back even if a step throws
        // something other than ExitBlocked.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        int exits = 0;
        try {
            // At most 3000 rounds; each idles the main looper for 20 ms of its clock and sleeps 5
            // ms of real time so background work can advance. Unlike save, an exit does not stop
            // the loop, so every request is counted.
            for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
                try {
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    Thread.sleep(5);
                } catch (NoExit.ExitBlocked e) {
                    exits++;
                }
            }
        } finally {
            System.setSecurityManager(before);
        }
        return exits;
    }

    /** In landscape the preview shows the arranged frames at their size, beside its controls. */
    @Test
    public void landscapePreviewShowsItsFrameAndControls() throws Exception {
        // Both the app's image mode and the Robolectric resource qualifier are set before the
        // preview is built, so the maker inflates its landscape layout.
        PreferenceManager.setImageMode("landscape");
        RuntimeEnvironment.setQualifiers("+land");
        VideoMakerActivity maker = preview(Color.RED, Color.GREEN);
        // 0.jpg in QyzxcTmp is the first arranged frame; the pager must match its width and height
        // exactly.
        Bitmap frame = BitmapFactory.decodeFile(new File(appFolder(), "QyzxcTmp/0.jpg").getPath());
        View pager = maker.findViewById(R.id.pager);
        assertEquals(frame.getWidth(), pager.getWidth());
        assertEquals(frame.getHeight(), pager.getHeight());
        assertInsideWindow(maker, R.id.pager, R.id.ivBtnNext, R.id.ivbtn_preview, R.id.ivbtn_preview_theme);
        maker.findViewById(R.id.ivbtn_preview_time).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the time panel adds controls that must also fit whole in the window.
        assertInsideWindow(maker, R.id.seekbar_player, R.id.ivbtn_minimize, R.id.tv_sec_custom);
    }

    /** Each view shows whole: nothing of it is cut off by its parents or the window. */
    public static void assertInsideWindow(Activity a, int... ids) {
        // getGlobalVisibleRect returns false for a view that is fully clipped; otherwise the
        // visible rect must equal the view's full size, so any clipped edge fails. The failure
        // message is the id's resource entry name.
        for (int id : ids) {
            View v = a.findViewById(id);
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(v.getResources().getResourceEntryName(id), v.isShown() && v.getGlobalVisibleRect(shown)
                    && shown.width() == v.getWidth() && shown.height() == v.getHeight());
        }
    }

    /** Photos already arranged (as a reopened draft gives them), through the arrange screen's Next. */
    static VideoMakerActivity preview(int... colors) throws Exception {
        // The lists are static, so entries left from an earlier run would otherwise be added to
        // the new frames.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        File dir = new File(appFolder(), "tmp");
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            // Frames are numbered from 1, e.g. three colours give frame_00001.jpg to
            // frame_00003.jpg.
            File f = new File(dir, "frame_0000" + (i + 1) + ".jpg");
            // Each frame is a 40 × 40 bitmap filled with one colour and saved as JPEG at quality
            // 90.
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ImageSelect s = new ImageSelect();
            s.imgId = -1;
            s.cropIndex = -1;
            // Each entry points at the file by its path, and imgPos keeps the order of the
            // colours.
            s.imgUri = f.getPath();
            s.isDropBox = true;
            s.imgPos = i;
            Utils.selectImageList.add(s);
        }
        SelectImageActivity arrange = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)).setup().get();
        // Next is pressed only once the drag view holds one tile for each colour.
        waitFor("tiles", () -> ((android.view.ViewGroup) arrange.findViewById(R.id.dragView)).getChildCount() == colors.length);
        arrange.findViewById(R.id.ivBtnNext).performClick();
        return next(VideoMakerActivity.class);
    }

    /** Saves under the name and waits for the player to be opened; the app's System.exit is blocked. */
    @SuppressWarnings("removal")
    static Intent save(VideoMakerActivity maker, String name) throws Exception {
        // Next opens the name dialog; its save button starts making the video.
        maker.findViewById(R.id.ivBtnNext).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edStoryName)).setText(name);
        ask.findViewById(R.id.btn_save).performClick();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        boolean exited = false;
        try {
            // Unlike exitsUntil, the loop stops at the first blocked exit, which the test
            // requires; 3000 rounds bound the wait if none comes.
            for (int i = 0; i < 3000 && !exited; i++) {
                try {
                    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    Thread.sleep(5);
                } catch (NoExit.ExitBlocked e) {
                    exited = true;
                }
            }
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue("the app asked to exit after opening the player", exited);
        assertTrue(maker.isFinishing());
        // The player is started from the application, not the activity, so the intent is read from
        // the application's shadow.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("vmaker", player.getStringExtra("fromactivity"));
        // After a successful save the temporary frame folder must be gone.
        assertFalse(new File(appFolder(), "QyzxcTmp").exists());
        return player;
    }

    static File tone() throws Exception {
        File tone = new File(appFolder(), "tone.m4a");
        // Generates a 3 s, 440 Hz sine tone through ffmpeg's lavfi input; -y overwrites a file
        // left by an earlier test, and inheritIO sends ffmpeg's errors to the test output.
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=3",
                tone.getPath()).inheritIO().start().waitFor();
        return tone;
    }

    static String streams(File video) throws Exception {
        // csv=p=0 prints each stream's codec_type on its own line without a section prefix.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                video.getPath()).start();
        StringBuilder s = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Lines are joined with commas; a file with no streams gives an empty string.
            for (String line; (line = r.readLine()) != null; ) s.append(s.length() > 0 ? "," : "").append(line.trim());
        }
        p.waitFor();
        return s.toString();
    }
}

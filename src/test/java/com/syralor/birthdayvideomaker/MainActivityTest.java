/*
 * Robolectric tests of the home screen, reached the way Android reaches it, through the manifest's
 * launcher Intent. The first test follows the storage permission from the request made at launch
 * to the Utils.isPermission flag set after the result. The second clicks each home button and
 * reads the Intent it queued. It checks the target class, the extras, and what the click did to
 * the static lists in Utils. Those lists outlive a test, so they are seeded right before the click
 * that must clear them and are emptied afterwards.
 */
package com.syralor.birthdayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.DraftActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.SettingsActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.AlbumWithImageList;
import com.syralor.birthdayvideomaker.tovideo.facebook.FbMainActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.ImageDetail;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyVideoActivity;
import com.syralor.birthdayvideomaker.tovideo.ideas.FbMovieMakerActivity;
import com.syralor.birthdayvideomaker.tovideo.ideas.InstaMovieMakerActivity;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensTheHomeScreenAndAsksForStorage() throws Exception {
        // launch() idles the main looper, so onCreate has already made its permission request and
        // stored the screen width.
        Activity home = Launcher.launch();
        assertTrue(home instanceof MainActivity);
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, MainActivity.width);
        // Storage is not granted yet, so the flag is still false and the request made at launch is
        // the latest one on record.
        assertFalse(Utils.isPermission);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is made on the application's shadow first, because the result delivered next
        // carries no grant data of its own.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 with empty arrays; the flag can only turn true here if the handler reads
        // the granted state rather than entries of the result arrays.
        home.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(Utils.isPermission);
    }

    @Test
    public void eachHomeButtonStartsItsPart() throws Exception {
        Activity home = Launcher.launch();
        // One stale pick is seeded so the assertion after the click shows that Create Video
        // empties the selection.
        Utils.selectImageList.add(new ImageSelect());
        assertEquals(AlbumListActivity.class.getName(), click(home, R.id.btnCreateVideo).getComponent().getClassName());
        assertTrue("a new video starts from an empty selection", Utils.selectImageList.isEmpty());
        assertEquals(MyVideoActivity.class.getName(), click(home, R.id.btnMyVideos).getComponent().getClassName());
        assertEquals(DraftActivity.class.getName(), click(home, R.id.btnMyDrafts).getComponent().getClassName());
        // A stale pick plus one album photo marked with position 3, so the Facebook photos click
        // is seen resetting both.
        Utils.selectImageList.add(new ImageSelect());
        AlbumWithImageList album = new AlbumWithImageList();
        album.imageData = new ArrayList<>(List.of(new ImageDetail()));
        album.imageData.get(0).imgPos = 3;
        Utils.albumimage.add(album);
        assertEquals(FbMainActivity.class.getName(), click(home, R.id.btnFacebookPhotos).getComponent().getClassName());
        assertTrue("Facebook photos starts a new video too", Utils.selectImageList.isEmpty());
        // -1 is the position an unpicked album photo carries after the reset.
        assertEquals(-1, album.imageData.get(0).imgPos);
        // Emptied here so the seeded album doesn't reach the other tests, which share Utils
        // statically.
        Utils.albumimage.clear();
        assertEquals(SettingsActivity.class.getName(), click(home, R.id.btnSettings).getComponent().getClassName());
        Intent insta = click(home, R.id.btnInstagramIdea);
        assertEquals(InstaMovieMakerActivity.class.getName(), insta.getComponent().getClassName());
        assertEquals("all", insta.getStringExtra("type"));

        Intent idea = click(home, R.id.btnFacebookIdea);
        assertEquals(FbMovieMakerActivity.class.getName(), idea.getComponent().getClassName());
        // The Facebook idea sends the current calendar year as its period, for example Jan 1 to
        // Dec 31 of this year in both extras; only date fields are compared, so the times of day
        // aren't checked.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(idea.getLongExtra("sdate", 0));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(idea.getLongExtra("edate", 0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), start.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, start.get(Calendar.MONTH));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, end.get(Calendar.MONTH));
        assertEquals(31, end.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Each call takes the next queued Intent off the shadow, so clicks and checks must alternate
     * one to one; a button that starts nothing yields null and the caller fails on getComponent.
     */
    private static Intent click(Activity home, int button) {
        home.findViewById(button).performClick();
        return Shadows.shadowOf(home).getNextStartedActivity();
    }
}

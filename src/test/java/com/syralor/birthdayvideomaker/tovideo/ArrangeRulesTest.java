/*
 * Tests of SelectImageActivity, the screen where the chosen photos are arranged as tiles in
 * R.id.dragView. Each test prepares the photo list and opens the screen, then waits for tiles that
 * are built asynchronously. One test restores the arrangement from AssetsDataBaseHelper when
 * Utils.selectImageList is empty. Another refuses Next with a single photo, and a third leaves out
 * a photo that can't be read. frame() writes the small solid-colour JPEGs the tiles are built
 * from.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static com.syralor.birthdayvideomaker.tovideo.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ArrangeRulesTest {
    @Before
    public void setUp() {
        setUpDevice();
    }

    /** With the in-memory list empty (a new process), the arrangement of a reopened draft is read back from the database. */
    @Test
    public void arrangementIsReadBackFromTheDatabase() throws Exception {
        AssetsDataBaseHelper db = new AssetsDataBaseHelper(RuntimeEnvironment.getApplication());
        // Cleared so only the two rows added below can be read back.
        db.deleteAll();
        int[] colors = {Color.MAGENTA, Color.CYAN};
        for (int i = 0; i < colors.length; i++) {
            ImageSelect s = new ImageSelect();
            s.indexId = i;
            s.imgId = -1;
            s.cropIndex = -1;
            s.imgUri = frame(i, colors[i]).getPath();
            s.isDropBox = true;
            // Each row's imgUri is a file path and isDropBox is true; -1 stands in imgId and
            // cropIndex, so neither a media id nor a crop is given.
            s.imgPos = i;
            db.addImageDetail(s);
        }
        // Closed before the screen opens, so its read sees the committed rows.
        db.close();

        SelectImageActivity arrange = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)).setup().get();
        ViewGroup tiles = arrange.findViewById(R.id.dragView);
        waitFor("tiles from the database", () -> tiles.getChildCount() == 2);
        // The second tile comes from the second row, with its flag restored along with it.
        assertTrue(Utils.selectImageList.get(1).isDropBox);
        // (20, 20) is the middle of the 40x40 frame; near() allows for JPEG loss in the cyan.
        assertTrue(near(Color.CYAN, ((android.graphics.drawable.BitmapDrawable) tiles.getChildAt(1).getBackground())
                .getBitmap().getPixel(20, 20)));
    }

    /** Next needs two photos: with one it says so and renders nothing. */
    @Test
    public void nextWithOnePhotoAsksForTwo() throws Exception {
        ImageSelect s = new ImageSelect();
        s.imgUri = frame(0, Color.RED).getPath();
        s.isDropBox = true;
        Utils.selectImageList.add(s);
        SelectImageActivity arrange = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)).setup().get();
        waitFor("one tile", () -> ((ViewGroup) arrange.findViewById(R.id.dragView)).getChildCount() == 1);
        arrange.findViewById(R.id.ivBtnNext).performClick();
        // The toast is the only effect; no activity is started.
        assertEquals("Select at Least 2 Images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A first photo that can no longer be read (deleted since it was picked) gets no tile; the others still show. */
    @Test
    public void unreadableFirstPhotoIsLeftOut() throws Exception {
        // The loop below rewrites this same file, frame_00001.jpg, as entry 0's path. Deleting it
        // afterwards therefore leaves the first pick unreadable while the second stays intact.
        File gone = frame(0, Color.RED);
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            ImageSelect s = new ImageSelect();
            s.imgUri = frame(i, colors[i]).getPath();
            s.isDropBox = true;
            Utils.selectImageList.add(s);
        }
        assertTrue(gone.delete());
        SelectImageActivity arrange = Robolectric.buildActivity(SelectImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class)).setup().get();
        ViewGroup tiles = arrange.findViewById(R.id.dragView);
        // Only the blue second photo gets a tile, and it becomes tile 0.
        waitFor("the readable tile", () -> tiles.getChildCount() == 1);
        assertTrue(near(Color.BLUE, ((android.graphics.drawable.BitmapDrawable) tiles.getChildAt(0).getBackground())
                .getBitmap().getPixel(20, 20)));
    }

    static File frame(int i, int color) throws Exception {
        File dir = new File(appFolder(), "tmp");
        dir.mkdirs();
        // Names count from 1, so i = 0 gives frame_00001.jpg and i = 1 gives frame_00002.jpg.
        File f = new File(dir, "frame_0000" + (i + 1) + ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}

/*
 * Robolectric tests of PhotoEditorActivity over two device photos, a 200x100 grey one and a
 * 100x200 blue one, kept in a fake media store. setUp fills Utils.selectImageList and
 * Utils.editImageList with one matching entry per photo. Each test opens the editor at a position,
 * waits for the photo to load in the background, then drives it with clicks, seek bar callbacks
 * and touch gestures sent through the window. The results are read from two places: the
 * IEditImageInfo entries the editor leaves in Utils.editImageList, and the flattened JPEGs it
 * writes to tmpDir, named by position (0.jpg, 1.jpg).
 */
package com.syralor.birthdayvideomaker.images.editpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.syralor.birthdayvideomaker.tovideo.VideoMakerTest.assertInsideWindow;
import static com.syralor.birthdayvideomaker.tovideo.VideoPlayerTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.dragtextview.DragTextView;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    /**
     * The folder the editor's saved JPEGs are read back from; one test deletes it to make saving
     * impossible.
     */
    File tmpDir;

    @Before
    public void setUp() throws Exception {
        // Granted up front, so the editor can read the photos and write into tmpDir without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Backs MediaStore.Images.Media.EXTERNAL_CONTENT_URI with a provider under the authority
        // "media", so addPhoto's inserts return content URIs the editor can open.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        tmpDir = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/QyzxcTmp");
        tmpDir.mkdirs();
        // Two device photos, picked as the album screens pick them
        Utils.selectImageList = new ArrayList<>();
        // One IEditImageInfo per photo, with saturation 256: the middle of the 0 to 512 range the
        // saturation slider is shown with in a later test.
        Utils.editImageList = new ArrayList<>();
        // The sizes matter to the fit checks: each photo's shorter side is 100, so covering the
        // square frame always scales by size / 100.
        addPhoto("grey.png", 200, 100, 0xff808080);
        addPhoto("blue.png", 100, 200, 0xff0000ff);
        for (int i = 0; i < 2; i++) {
            IEditImageInfo info = new IEditImageInfo();
            info.saturation = 256;
            Utils.editImageList.add(info);
        }
    }

    @After
    public void tearDown() {
        // The ImageLoader singleton would keep its setup from this test's application, so it is
        // torn down before Robolectric makes a new one.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Writes a solid PNG to external storage and registers its path as DATA. The returned content
     * URI becomes imgUri, and imgPos is the list size before adding, so the photos get positions 0
     * and 1.
     */
    private void addPhoto(String name, int w, int h, int color) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        ImageSelect img = new ImageSelect();
        img.imgUri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v).toString();
        img.imgPos = Utils.selectImageList.size();
        Utils.selectImageList.add(img);
    }

    /**
     * viewsave is passed through as given; in these tests 1 leads to JPEGs in tmpDir and 0 leaves
     * none.
     */
    private PhotoEditorActivity open(int position, int viewsave) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("viewsave", viewsave);
        ActivityController<PhotoEditorActivity> c = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        waitForPhoto(c.get(), null);
        return c.get();
    }

    /** The photo loads in the background; waits until another one is shown. */
    private static void waitForPhoto(PhotoEditorActivity a, Drawable previous) throws Exception {
        // The photo is decoded off the main thread and handed back through the main looper, so
        // each pass sleeps in real time and then idles the looper. The loop gives up after 500
        // passes of 10 ms, about 5 s, and the assertion then reports the timeout.
        ImageView iv = a.findViewById(R.id.iv_matrix);
        for (int i = 0; i < 500 && (iv.getDrawable() == null || iv.getDrawable() == previous); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("photo loaded", iv.getDrawable());
        // The extra 50 ms lets layout work posted after the image is set run before the test
        // touches the screen.
        idle(50);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running delayed posts that fall due, which a
        // plain idle would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger gesture on the window at the given points, as the screen delivers it. */
    private static void swipe(Activity a, float[][] pts) {
        // Sent to the decor view so the events are routed through the whole hierarchy, including
        // the drawing and text layers above the photo, as real touches are.
        View root = a.getWindow().getDecorView();
        long t = 1000;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pts[0][0], pts[0][1], 0));
        for (int i = 1; i < pts.length; i++) {
            // Moves are 10 ms apart on one down time; a single point gives only DOWN then UP,
            // which is how the tests tap a label.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pts[i][0], pts[i][1], 0));
        }
        float[] last = pts[pts.length - 1];
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + pts.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    private static float[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Window coordinates, the same space the decor view's events use; for example a 600x600
        // view at (0, 100) has its centre at (300, 400).
        return new float[]{loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f};
    }

    /** A finger's vertical swipe from the bottom bar's free left edge. */
    private static void swipeBar(PhotoEditorActivity a, float dy) {
        idle(50);
        View bar = a.findViewById(R.id.ll_bottom_view);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // x = 4 and 4 px above the bar's bottom edge keep the finger on the bar itself and off its
        // buttons; a positive dy swipes downward.
        float y = at[1] + bar.getHeight() - 4;
        swipe(a, new float[][]{{4, y}, {4, y + dy}});
    }

    private static FrameLayout textLayer(PhotoEditorActivity a) {
        // Child 2 of fl_view is the layer the labels are added to; each DragTextView is one of its
        // children.
        return (FrameLayout) ((ViewGroup) a.findViewById(R.id.fl_view)).getChildAt(2);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Gives handlers that post their UI changes 50 ms of looper time to run.
        idle(50);
    }

    private static int pixel(File jpg, int x, int y) {
        Bitmap b = BitmapFactory.decodeFile(jpg.getPath());
        return b.getPixel(x, y);
    }

    @Test
    public void editsBothPhotosAndSavesThemFlattened() throws Exception {
        // Position 0 with viewsave 1, so both photos are written out as the editor moves past
        // them.
        PhotoEditorActivity a = open(0, 1);
        assertEquals("1 of 2", ((android.widget.TextView) a.findViewById(R.id.tv_no_photos)).getText().toString());
        // The side of the square frame; the saved JPEG width and the expected fit scale are both
        // taken from it.
        int size = PreferenceManager.getSquareWidth();

        // Brightness +60
        click(a, R.id.ivbtn_brightness);
        SeekBar seek = a.findViewById(R.id.seekbar_stroke);
        seek.setProgress(60);
        // setProgress alone doesn't reach the editor's handler here, so the listener is called
        // directly with fromUser true, as a finger drag would call it.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60, true);
        click(a, R.id.ivbtn_done);

        // A red stroke across the middle; prev/next stay hidden until the draw bar closes
        click(a, R.id.ivbtn_draw);
        assertFalse(a.findViewById(R.id.numberPager).isShown());
        float[] c = centre(a.findViewById(R.id.fl_view));
        // A horizontal stroke 200 px long, 60 px below the frame's centre; its middle is sampled
        // in the saved file later.
        swipe(a, new float[][]{{c[0] - 100, c[1] + 60}, {c[0], c[1] + 60}, {c[0] + 100, c[1] + 60}});
        click(a, R.id.ivbtn_done);
        assertTrue(a.findViewById(R.id.numberPager).isShown());

        // A label: text, font and colour
        click(a, R.id.ivbtn_text);
        DragTextView label = (DragTextView) textLayer(a).getChildAt(0);
        float[] lc = centre(label);
        // A tap on the newly added label, with no movement; after the 500 ms idle the editor has
        // asked for text input with a result.
        swipe(a, new float[][]{lc});
        idle(500);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("Some Text Here...", edit.getStringExtra("stringtext"));
        // The text screen runs on the very Intent that was captured, and its result is handed back
        // by hand, because Robolectric doesn't return results between activities.
        Activity editor = Robolectric.buildActivity(TEditTextActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_text)).setText("Happy\nBirthday");
        click(editor, R.id.ivBtnNext);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Happy\nBirthday", label.getTextString());

        RecyclerView fonts = a.findViewById(R.id.rv_fontlist);
        idle(100);
        // Font 1 of the list; the saved label's userfont is compared with
        // TFontListAdapter.fontList(a).get(1).
        fonts.getChildAt(1).performClick();
        click(a, R.id.ivbtn_color);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // The colour is read from swatch 4's background, so the test doesn't depend on the
        // palette's actual values.
        picker.getChildAt(4).performClick();
        int color = ((ColorDrawable) picker.getChildAt(4).getBackground()).getColor();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        click(a, R.id.ivbtn_done);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivBtnNext).getVisibility());

        // Next saves photo 0 flattened, then Done saves photo 1 and closes
        Drawable photo0 = ((ImageView) a.findViewById(R.id.iv_matrix)).getDrawable();
        click(a, R.id.ivbtn_next_photo);
        idle(200);
        // photo0 is passed in so the wait lasts until the second photo replaces it, not just until
        // some drawable is shown.
        waitForPhoto(a, photo0);
        assertEquals("2 of 2", ((android.widget.TextView) a.findViewById(R.id.tv_no_photos)).getText().toString());
        // On the last photo Next saves and finishes; the result carries position 1, the photo on
        // screen.
        click(a, R.id.ivBtnNext);
        idle(200);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("position", -1));

        File jpg0 = new File(tmpDir, "0.jpg"), jpg1 = new File(tmpDir, "1.jpg");
        assertEquals(size, BitmapFactory.decodeFile(jpg0.getPath()).getWidth());
        // Grey 0x80 brightened by 60, the stroke red
        int p = pixel(jpg0, 8, size - 8);
        assertEquals(0x80 + 60, Color.red(p), 6);
        assertEquals(0x80 + 60, Color.blue(p), 6);
        // The frame's centre maps to the file's centre because the file has the frame's size, so
        // this pixel sits on the red stroke.
        p = pixel(jpg0, size / 2, size / 2 + 60);
        assertTrue(Color.red(p) > 200 && Color.green(p) < 60);
        // The label's text in its colour (the swatch picked is green)
        Bitmap b0 = BitmapFactory.decodeFile(jpg0.getPath());
        int green = 0;
        // More than 50 strongly green, weakly red pixels show that the label was drawn in the
        // picked colour.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int q = b0.getPixel(x, y);
                if (Color.green(q) > 200 && Color.red(q) < 100) green++;
            }
        }
        assertTrue(green > 50);
        // The blue photo fills the whole frame (fitted, not in the corner)
        assertTrue(Color.blue(pixel(jpg1, size - 4, size - 4)) > 200);
        assertTrue(Color.blue(pixel(jpg1, 4, 4)) > 200);

        IEditImageInfo e0 = Utils.editImageList.get(0);
        assertEquals(60, e0.brightness);
        assertEquals(1, e0.patharr.size());
        assertEquals(1, e0.textarr.size());
        assertEquals("Happy\nBirthday", e0.textarr.get(0).usertext);
        assertEquals(TFontListAdapter.fontList(a).get(1), e0.textarr.get(0).userfont);
        assertEquals(color, e0.textarr.get(0).usercolor);
        float[] m = new float[9];
        e0.matrix.getValues(m);
        // The grey photo's 100 px height must fill the frame, so the scale is size / 100; for
        // example, a 600 px frame gives 6.
        assertEquals(size / 100f, m[Matrix.MSCALE_X], 0.01f);
        assertNotNull(Utils.editImageList.get(1).matrix);
    }

    @Test
    public void photoMovedFromTheGridIsFittedFirstAndKeptOnDone() throws Exception {
        // Position 1 with viewsave 0, so the test can check that nothing is written.
        PhotoEditorActivity a = open(1, 0);
        // Never placed: the 100x200 photo covers the frame, centred
        float[] c = centre(a.findViewById(R.id.fl_view));
        // The drag reaches the photo through the drawing and text layers
        swipe(a, new float[][]{c, {c[0] + 15, c[1] + 10}, {c[0] + 30, c[1] + 20}});
        click(a, R.id.ivBtnNext);

        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        float[] m = new float[9];
        Utils.editImageList.get(1).matrix.getValues(m);
        int size = PreferenceManager.getSquareWidth();
        assertEquals(size / 100f, m[Matrix.MSCALE_X], 0.01f);
        assertEquals(30f, m[Matrix.MTRANS_X], 1f);
        assertEquals(size / 2f - size + 20, m[Matrix.MTRANS_Y], 1f);
        // Photo 0 was never opened, so its IEditImageInfo keeps the null matrix it was created
        // with.
        assertNull(Utils.editImageList.get(0).matrix);
        assertFalse(new File(tmpDir, "1.jpg").exists());
    }

    @Test
    public void firstOpenWithoutEditDataShowsThePhotoAndEachSliderItsOwnValue() throws Exception {
        // With no edit data at all, the editor has to create an entry for each photo; two are
        // counted at the end.
        Utils.editImageList.clear();
        PhotoEditorActivity a = open(0, 0);

        // Values set while the contrast, then the saturation slider is shown
        click(a, R.id.ivbtn_contrast);
        SeekBar seek = a.findViewById(R.id.seekbar_stroke);
        // The values go in the order brightness, contrast, saturation, as the saved fields show.
        // The contrast slider shows the second value against a max of 100, while the saturation
        // slider below shows the third against a max of 512.
        a.adjustmentlayoutmenu.setProgressValues(10, 50, 300);
        assertEquals(100, seek.getMax());
        assertEquals(50, seek.getProgress());
        // Contrast changes to 60 through the listener, so the saturation call below passes 60 for
        // contrast to keep the values in step.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60, true);
        click(a, R.id.ivbtn_done);
        click(a, R.id.ivbtn_saturation);
        seek = a.findViewById(R.id.seekbar_stroke);
        a.adjustmentlayoutmenu.setProgressValues(10, 60, 300);
        assertEquals(512, seek.getMax());
        assertEquals(300, seek.getProgress());
        click(a, R.id.ivbtn_done);

        click(a, R.id.ivBtnNext);
        assertTrue(a.isFinishing());
        IEditImageInfo e0 = Utils.editImageList.get(0);
        assertEquals(2, Utils.editImageList.size());
        assertEquals(10, e0.brightness);
        assertEquals(60, e0.contrast);
        assertEquals(300, e0.saturation);
        // The 200x100 photo was fitted to cover the frame
        float[] m = new float[9];
        e0.matrix.getValues(m);
        assertEquals(PreferenceManager.getSquareWidth() / 100f, m[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void aFailedSaveMovesOnlyOnce() throws Exception {
        // Opens on the last photo and then removes tmpDir, so writing 1.jpg cannot succeed when
        // the test moves back.
        PhotoEditorActivity a = open(1, 1);
        for (File f : tmpDir.listFiles()) f.delete();
        tmpDir.delete();
        Drawable photo1 = ((ImageView) a.findViewById(R.id.iv_matrix)).getDrawable();
        click(a, R.id.ivbtn_previous_photo);
        idle(200);
        // The editor must step back just one photo and stay open; "1 of 2" rules out a second move
        // or a close.
        waitForPhoto(a, photo1);
        assertFalse(a.isFinishing());
        assertEquals("1 of 2", ((TextView) a.findViewById(R.id.tv_no_photos)).getText().toString());
    }

    private static void assertBarsShown(PhotoEditorActivity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivBtnNext).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.numberPager).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit_menu).getVisibility());
    }

    @Test
    public void backAndDeleteBringDoneBackAndKeepOnlyWhatWasDone() throws Exception {
        PhotoEditorActivity a = open(0, 0);

        // A swipe down on the bottom bar hides the edit menu, one up brings it back
        swipeBar(a, 40);
        assertFalse(a.findViewById(R.id.ll_edit_menu).isShown());
        swipeBar(a, -40);
        assertBarsShown(a);

        // An adjustment left with Back is dropped
        click(a, R.id.ivbtn_brightness);
        SeekBar seek = a.findViewById(R.id.seekbar_stroke);
        // Brightness 80 reaches the handler, but Back closes the tool; the saved brightness is 0
        // at the end.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 80, true);
        a.onBackPressed();
        assertBarsShown(a);

        // A label dragged and zoomed, then Back
        click(a, R.id.ivbtn_text);
        DragTextView label = (DragTextView) textLayer(a).getChildAt(0);
        FrameLayout.LayoutParams before = label.getTextParams();
        // Selected, its text keeps clear of the border and icons (an icon's size each side)
        TextView text = (TextView) ((ViewGroup) label.getChildAt(0)).getChildAt(0);
        float textWidth = text.getPaint().measureText(text.getText().toString());
        assertTrue(textWidth <= label.getWidth() - 2 * label.getChildAt(1).getWidth() + 1);
        float[] lc = centre(label);
        // A drag of (40, 30) must move the label's margins by the same amounts and must not open
        // the text screen as a tap does.
        swipe(a, new float[][]{lc, {lc[0] + 20, lc[1] + 15}, {lc[0] + 40, lc[1] + 30}});
        idle(500);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(before.leftMargin + 40, label.getTextParams().leftMargin);
        assertEquals(before.topMargin + 30, label.getTextParams().topMargin);
        View zoom = label.getChildAt(2);
        float[] zc = centre(zoom);
        lc = centre(label);
        // The drag ends at 2 * zc - lc, which puts the zoom icon twice as far from the label's
        // centre as before, so both sides of the label double, give or take 3 px.
        swipe(a, new float[][]{zc, {2 * zc[0] - lc[0], 2 * zc[1] - lc[1]}});
        idle(50);
        assertEquals(2 * before.width, label.getTextParams().width, 3);
        assertEquals(2 * before.height, label.getTextParams().height, 3);
        a.onBackPressed();
        assertBarsShown(a);
        // Back deselects the label: its zoom icon is hidden, while the label and its changes stay.
        assertEquals(View.INVISIBLE, zoom.getVisibility());

        // A second label removed with its delete icon
        click(a, R.id.ivbtn_text);
        assertEquals(2, textLayer(a).getChildCount());
        ((ViewGroup) textLayer(a).getChildAt(1)).getChildAt(1).performClick();
        idle(50);
        assertEquals(1, textLayer(a).getChildCount());
        assertBarsShown(a);

        click(a, R.id.ivBtnNext);
        assertTrue(a.isFinishing());
        IEditImageInfo e0 = Utils.editImageList.get(0);
        assertEquals(0, e0.brightness);
        assertEquals(1, e0.textarr.size());
        // The doubled width from the zoom above is what gets saved.
        assertEquals(2 * before.width, e0.textarr.get(0).params.width, 3);
    }

    @Test
    public void landscapeFrameAndFontStrip() throws Exception {
        // The photo, which the arrange screen renders in portrait, is edited in landscape here, so
        // the frame takes the portrait height as its width and the portrait width as its height.
        PreferenceManager.setImageMode("landscape");
        // The frame size the arrange screen, in portrait, renders with
        int w = PreferenceManager.getPortraitHeight(), h = PreferenceManager.getPortraitWidth();
        // Robolectric does not turn the screen when the activity asks for landscape, so the
        // qualifier is switched before the editor opens.
        RuntimeEnvironment.setQualifiers("+land"); // the screen turns, as the editor asks
        PhotoEditorActivity a = open(0, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        View frame = a.findViewById(R.id.fl_view);
        assertEquals(w, frame.getWidth());
        assertEquals(h, frame.getHeight());
        // The frame and the listed buttons must lie within the landscape window, not be cut off.
        assertInsideWindow(a, R.id.fl_view, R.id.ivBtnNext, R.id.ivbtn_next_photo, R.id.ivbtn_saturation);

        // A stroke lands at the same place in the saved frame
        click(a, R.id.ivbtn_draw);
        float[] c = centre(frame);
        swipe(a, new float[][]{{c[0] - 100, c[1] + 60}, {c[0], c[1] + 60}, {c[0] + 100, c[1] + 60}});
        click(a, R.id.ivbtn_done);

        click(a, R.id.ivbtn_text);
        // In this layout the fonts are shown as a strip with one child per font instead of a list;
        // the third one is picked.
        LinearLayout strip = a.findViewById(R.id.ll_font_parent);
        ArrayList<String> fonts = TFontListAdapter.fontList(a);
        assertEquals(fonts.size(), strip.getChildCount());
        strip.getChildAt(2).performClick();
        click(a, R.id.ivbtn_done);
        click(a, R.id.ivBtnNext);
        idle(200);

        assertEquals(fonts.get(2), Utils.editImageList.get(0).textarr.get(0).userfont);
        File jpg0 = new File(tmpDir, "0.jpg");
        // The saved file keeps the landscape frame's width, and the stroke is found 60 px below
        // its centre, as on screen.
        assertEquals(w, BitmapFactory.decodeFile(jpg0.getPath()).getWidth());
        int p = pixel(jpg0, w / 2, h / 2 + 60);
        assertTrue(Color.red(p) > 200 && Color.green(p) < 60);
    }
}

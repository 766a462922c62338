/*
 * Drives whole user journeys under Robolectric through home, the album list, one album's photos,
 * the arranging grid, My drafts and the preview, checking both screens and saved files. Every test
 * seeds photos with the photo helper after setUpDevice has run in @Before, then follows screens
 * with next and waitFor. The selection travels between screens in the static
 * Utils.selectImageList, which tests read to check order and clear when a draft must be rebuilt
 * from disk. Saved frames are checked by the colour of their centre pixel, so each seeded photo
 * has its own colour. The helpers at the end find and open an album, find its photo grid and pick
 * a photo.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static com.syralor.birthdayvideomaker.tovideo.GalleryTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.DisplayAlbumActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.DraftActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.DisplayAllListAdapter;
import com.syralor.birthdayvideomaker.tovideo.adapter.DisplayListAdapter;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyDraftsFragment;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;
import com.syralor.birthdayvideomaker.views.DraggableGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GalleryJourneyTest {
    /**
     * Colours far apart, so one pixel from a saved frame tells which photo it came from.
     */
    static final int RED = Color.rgb(230, 20, 20), GREEN = Color.rgb(20, 200, 20), BLUE = Color.rgb(20, 20, 230),
            YELLOW = Color.rgb(240, 230, 20);

    @Before
    public void setUp() {
        setUpDevice();
    }

    /** Home → albums → photos of one album → pick → arrange: drag, delete, add; Back saves a draft; reopen; Next. */
    @Test
    public void createArrangeKeepDraftReopenAndPreview() throws Exception {
        // Three landscape photos, 64×48, in one album, and one portrait photo, 48×64, in another.
        photo("Party", "a.jpg", RED, 64, 48);
        photo("Party", "b.jpg", GREEN, 64, 48);
        photo("Party", "c.jpg", BLUE, 64, 48);
        photo("Family", "d.jpg", YELLOW, 48, 64);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnCreateVideo).performClick();
        AlbumListActivity albums = next(AlbumListActivity.class);
        RecyclerView rv = albums.findViewById(R.id.rvAlbumList);
        // Waits until the adapter exists and lists both albums, Party and Family.
        waitFor("both albums", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        openAlbum(albums, "Party");

        DisplayAlbumActivity photos = next(DisplayAlbumActivity.class);
        RecyclerView grid = photoGrid(photos);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("ONLY SQUARE", ((TextView) photos.findViewById(R.id.tvTabFirst)).getText().toString());
        // Selects all three positions; the title then counts 3.
        for (int i = 0; i < 3; i++) pick(grid, i);
        assertEquals("Photos (3)", ((TextView) photos.findViewById(R.id.toolbar_title)).getText().toString());
        photos.findViewById(R.id.ivBtnNext).performClick();

        SelectImageActivity arrange = next(SelectImageActivity.class);
        DraggableGridView tiles = arrange.findViewById(R.id.dragView);
        // Also waits for the third tile to have a width, since the touch coordinates below come
        // from laid-out bounds.
        waitFor("3 tiles", () -> tiles.getChildCount() == 3 && tiles.getChildAt(2).getWidth() > 0);
        String third = Utils.selectImageList.get(2).imgUri; // newest first: c, b, a

        // Long-press the third tile and drop it on the first.
        View t2 = tiles.getChildAt(2), t0 = tiles.getChildAt(0);
        // Presses at the centre of the third tile; idling past the long-press timeout plus 200 ms
        // lets the long press start the drag before the move arrives.
        touch(tiles, MotionEvent.ACTION_DOWN, t2.getLeft() + t2.getWidth() / 2f, t2.getTop() + t2.getHeight() / 2f);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        touch(tiles, MotionEvent.ACTION_MOVE, t0.getLeft() + t0.getWidth() / 2f, t0.getTop() + t0.getHeight() / 2f);
        touch(tiles, MotionEvent.ACTION_UP, t0.getLeft() + t0.getWidth() / 2f, t0.getTop() + t0.getHeight() / 2f);
        assertEquals(third, Utils.selectImageList.get(0).imgUri);
        // The dropped tile's tag holds its new position, 0.
        assertEquals(0, Integer.parseInt(tiles.getChildAt(0).getTag().toString()));
        // Trace with c, b, a: dragging a to the front gives a, c, b, so kept0 is a and kept1 is b,
        // and the middle tile deleted next is c.
        String kept0 = Utils.selectImageList.get(0).imgUri, kept1 = Utils.selectImageList.get(2).imgUri;

        // The bottom-right corner of the middle tile deletes it after the confirm.
        waitFor("layout", () -> !tiles.isLayoutRequested());
        View t1 = tiles.getChildAt(1);
        // Coordinates are in the tile's own space, 4 px inside its bottom-right corner.
        touch(t1, MotionEvent.ACTION_DOWN, t1.getWidth() - 4, t1.getHeight() - 4);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the removal posted after the confirm, leaving a, b.
        ShadowLooper.idleMainLooper();
        assertEquals(2, tiles.getChildCount());
        assertEquals(kept1, Utils.selectImageList.get(1).imgUri);

        // The toolbar's add button, beside Next, picks one more photo from the other album.
        Toolbar toolbar = arrange.findViewById(R.id.toolbar);
        // The add button is the toolbar ImageButton that has no id.
        tap(find(toolbar, ImageButton.class, b -> b.getId() == View.NO_ID));
        AlbumListActivity more = next(AlbumListActivity.class);
        RecyclerView rv2 = more.findViewById(R.id.rvAlbumList);
        waitFor("albums again", () -> rv2.getAdapter() != null && rv2.getAdapter().getItemCount() == 2);
        openAlbum(more, "Family");
        DisplayAlbumActivity family = next(DisplayAlbumActivity.class);
        // Picks the Family photo, d, which is yellow.
        pick(photoGrid(family), 0);
        family.findViewById(R.id.ivBtnNext).performClick();
        SelectImageActivity arranged = next(SelectImageActivity.class);
        DraggableGridView tiles2 = arranged.findViewById(R.id.dragView);
        waitFor("3 tiles after add", () -> tiles2.getChildCount() == 3);
        // The two kept photos stay in order and the new one is appended at index 2.
        assertEquals(kept0, Utils.selectImageList.get(0).imgUri);
        assertEquals(kept1, Utils.selectImageList.get(1).imgUri);

        // Back asks for a draft name; Save writes the frames and goes home.
        arranged.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edDraftName)).setText("Party draft");
        ask.findViewById(R.id.tvSave).performClick();
        next(MainActivity.class);
        // The draft folder takes the typed name inside the app folder.
        File draft = new File(appFolder(), "Party draft");
        // a is red, b green and d yellow, so frames 1 to 3 follow the arranged order; frame 0 is
        // only checked to exist.
        int[] order = {RED, GREEN, YELLOW};
        for (int i = 0; i < 3; i++) assertTrue(near(order[i], centre(new File(draft, "frame_0000" + (i + 1) + ".jpg"))));
        assertTrue(new File(draft, "frame_00000.jpg").exists());

        // My drafts lists it; reopening brings back every photo in order.
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        home.findViewById(R.id.btnMyDrafts).performClick();
        DraftActivity drafts = next(DraftActivity.class);
        RecyclerView list = find(drafts.getWindow().getDecorView(), RecyclerView.class, r -> true);
        waitFor("draft row", () -> list.getChildCount() == 1);
        assertEquals("Party draft", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());
        // Tapping the row's thumbnail reopens the draft in the arranging screen.
        list.getChildAt(0).findViewById(R.id.ivVideoThumb).performClick();
        SelectImageActivity reopened = next(SelectImageActivity.class);
        DraggableGridView tiles3 = reopened.findViewById(R.id.dragView);
        waitFor("reopened tiles", () -> tiles3.getChildCount() == 3);
        // Each reopened image path is read from disk and must keep the draft's colour order.
        for (int i = 0; i < 3; i++) assertTrue(near(order[i], centre(new File(Utils.selectImageList.get(i).imgUri))));
        assertTrue(Utils.selectImageList.get(0).isDropBox);

        // Next renders QyzxcTmp/0..2.jpg and opens the preview.
        tap(reopened.findViewById(R.id.ivBtnNext));
        assertNotNull(next(VideoMakerActivity.class));
        // The three rendered files follow the same colour order.
        for (int i = 0; i < 3; i++) assertTrue(near(order[i], centre(new File(appFolder(), "QyzxcTmp/" + i + ".jpg"))));
    }

    /** Back from an album's photos shows the album's pick count on its cell, the first albums too. */
    @Test
    public void albumShowsItsPickCountAfterBack() throws Exception {
        photo("Party", "a.jpg", RED, 64, 48);
        photo("Party", "b.jpg", GREEN, 64, 48);
        AlbumListActivity albums = albumsFromHome();
        openAlbum(albums, "Party");
        // The album list starts its photos screen for a result; the screen is built by hand from
        // that intent so its result can be fed back.
        ShadowActivity.IntentForResult opened = shadowOf(albums).getNextStartedActivityForResult();
        DisplayAlbumActivity photos = Robolectric.buildActivity(DisplayAlbumActivity.class, opened.intent).setup().get();
        RecyclerView grid = photoGrid(photos);
        pick(grid, 0);
        pick(grid, 1);
        photos.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(photos.isFinishing());
        // Delivers only the result code, with null data; the first cell's badge must then read 2.
        shadowOf(albums).receiveResult(opened.intent, shadowOf(photos).getResultCode(), null);
        RecyclerView rv = albums.findViewById(R.id.rvAlbumList);
        waitFor("badge", () -> "2".equals(((TextView) rv.getChildAt(0).findViewById(R.id.tvCount)).getText().toString()));
    }

    /** Online, the third album's row shows its banner, one banner however often the row is bound. */
    @Test
    public void albumRowShowsOneBanner() throws Exception {
        photo("Party", "a.jpg", RED, 64, 48);
        photo("Trip", "b.jpg", GREEN, 64, 48);
        photo("Home", "c.jpg", BLUE, 64, 48);
        AlbumListActivity albums = albumsFromHome();
        RecyclerView rv = albums.findViewById(R.id.rvAlbumList);
        // Waits until position 2 has a view holder, so its row is laid out.
        waitFor("three albums", () -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(2) != null);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(2);
        // Binding the same holder again must not add a second banner, which the child count of 1
        // checks.
        rv.getAdapter().bindViewHolder(row, 2);
        ViewGroup banner = row.itemView.findViewById(R.id.lladdview);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    /** In portrait mode the first tab holds the album's portrait photos only; ALL holds every photo. */
    @Test
    public void portraitTabFiltersTheAlbum() throws Exception {
        // Set before the albums load, so the first tab filters for portrait.
        PreferenceManager.setImageMode("portrait");
        photo("Trip", "wide.jpg", RED, 64, 48);
        photo("Trip", "tall.jpg", BLUE, 48, 64);
        AlbumListActivity albums = albumsFromHome();
        openAlbum(albums, "Trip");
        DisplayAlbumActivity photos = next(DisplayAlbumActivity.class);
        assertEquals("ONLY PORTRAIT", ((TextView) photos.findViewById(R.id.tvTabFirst)).getText().toString());
        // Only the 48×64 photo is portrait.
        assertEquals(1, photoGrid(photos).getAdapter().getItemCount());
        photos.findViewById(R.id.tvTabSecond).performClick();
        // The ALL tab shows a DisplayAllListAdapter holding both photos.
        waitFor("all photos", () -> find(photos.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof DisplayAllListAdapter && r.getAdapter().getItemCount() == 2) != null);
    }

    /** Each album cell opens its own photos: after a first album whose files are all gone, and with two folders of one name. */
    @Test
    public void eachAlbumOpensItsOwnPhotos() throws Exception {
        // Attic's only file is deleted at once, so the list must skip that album and still open
        // the right photos for the rest.
        assertTrue(photo("Attic", "gone.jpg", RED, 64, 48).delete());
        photo("Party", "a.jpg", RED, 64, 48);
        photo("Old/Party", "b.jpg", GREEN, 64, 48);
        photo("Party", "c.jpg", BLUE, 64, 48);
        photo("Party", "d.jpg", YELLOW, 64, 48);
        AlbumListActivity albums = albumsFromHome();
        RecyclerView rv = albums.findViewById(R.id.rvAlbumList);
        // Two cells are expected: Party with a, c and d, and Old/Party with b; Attic is not among
        // them.
        waitFor("two albums", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 && rv.getChildCount() == 2);
        java.util.List<Integer> counts = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rv.getChildAt(i).findViewById(R.id.llGridCell).performClick();
            counts.add(photoGrid(next(DisplayAlbumActivity.class)).getAdapter().getItemCount());
        }
        // Row order is not fixed, so the counts are sorted before the check: 1 for Old/Party, 3
        // for Party.
        java.util.Collections.sort(counts);
        assertEquals(java.util.Arrays.asList(1, 3), counts);
    }

    /** Turning the device recreates an album's photos and My drafts: both tabs keep the chosen album, the draft stays listed. */
    @Test
    public void photosAndDraftsSurviveRecreation() throws Exception {
        photo("Party", "a.jpg", RED, 64, 48);
        photo("Trip", "b.jpg", GREEN, 64, 48);
        photo("Trip", "c.jpg", BLUE, 64, 48);
        AlbumListActivity albums = albumsFromHome();
        openAlbum(albums, "Trip");
        ActivityController<DisplayAlbumActivity> trip = Robolectric.buildActivity(DisplayAlbumActivity.class,
                shadowOf(albums).getNextStartedActivityForResult().intent).setup();
        assertEquals(2, photoGrid(trip.get()).getAdapter().getItemCount());
        // Recreating stands for turning the device; the grid must still hold Trip's two photos.
        trip.recreate();
        DisplayAlbumActivity photos = trip.get();
        assertEquals(2, photoGrid(photos).getAdapter().getItemCount());
        photos.findViewById(R.id.tvTabSecond).performClick();
        waitFor("all photos", () -> find(photos.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof DisplayAllListAdapter && r.getAdapter().getItemCount() == 2) != null);

        File draft = new File(appFolder(), "Kept");
        draft.mkdirs();
        // One copied frame is enough to make Kept appear as a draft.
        Files.copy(new File(Environment.getExternalStorageDirectory(), "DCIM/Party/a.jpg").toPath(),
                new File(draft, "frame_00001.jpg").toPath());
        ActivityController<DraftActivity> drafts = Robolectric.buildActivity(DraftActivity.class).setup();
        drafts.recreate();
        View decor = drafts.get().getWindow().getDecorView();
        RecyclerView list = find(decor, RecyclerView.class, r -> true);
        waitFor("draft row", () -> list.getChildCount() == 1);
        assertEquals("Kept", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());
        java.util.List<RecyclerView> lists = new java.util.ArrayList<>();
        // The predicate records each RecyclerView it is asked about and never matches, since
        // ArrayList.add returns true.
        find(decor, RecyclerView.class, r -> !lists.add(r));
        // Recreation must leave one drafts list, not a second list stacked on the first.
        assertEquals(1, lists.size());
    }

    /** A draft row bound again before its earlier frame has loaded shows the frame of the draft it now holds. */
    @Test
    public void recycledDraftRowShowsItsOwnFrame() throws Exception {
        // Two drafts, Red and Green, each holding one frame copied from a photo of its own colour.
        for (String[] d : new String[][]{{"Red", "a.jpg"}, {"Green", "b.jpg"}}) {
            File draft = new File(appFolder(), d[0]);
            draft.mkdirs();
            Files.copy(photo(d[0], d[1], d[0].equals("Red") ? RED : GREEN, 64, 48).toPath(), new File(draft, "frame_00001.jpg").toPath());
        }
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = find(drafts.getWindow().getDecorView(), RecyclerView.class, r -> true);
        waitFor("draft rows", () -> list.getChildCount() == 2);
        // With two rows, green is whichever index red is not: if red is 1, green is 0.
        int red = MyDraftsFragment.remainingProjectList.indexOf("Red"), green = 1 - red;
        ImageLoader loader = ImageLoader.getInstance();
        // Emptying the memory cache makes the frames load for real, so the red load can still be
        // in flight.
        loader.clearMemoryCache();
        // A detached holder, bound by hand, so the test controls each rebind.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        ImageView thumb = holder.itemView.findViewById(R.id.ivVideoThumb);
        list.getAdapter().bindViewHolder(holder, green);
        waitFor("green frame", () -> thumb.getDrawable() instanceof BitmapDrawable);

        // the red frame is still loading when the row is bound to the green draft again
        list.getAdapter().bindViewHolder(holder, red);
        list.getAdapter().bindViewHolder(holder, green);
        String redUri = "file://" + new File(appFolder(), "Red/frame_00001.jpg").getPath();
        // Waits until the stale red load has finished and reached the cache.
        waitFor("red frame loaded", () -> !MemoryCacheUtils.findCachedBitmapsForImageUri(redUri, loader.getMemoryCache()).isEmpty());
        // The sleep and the idle let any late display of the red frame run before the centre pixel
        // is read, which must still be green.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        assertTrue(near(GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    /** Home's Create video opens the album list. */
    static AlbumListActivity albumsFromHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnCreateVideo).performClick();
        return next(AlbumListActivity.class);
    }

    static void openAlbum(AlbumListActivity albums, String name) throws Exception {
        RecyclerView rv = albums.findViewById(R.id.rvAlbumList);
        // Waits until some TextView in the list shows the name.
        waitFor("album " + name, () -> find(rv, TextView.class, t -> t.getText().toString().equals(name)) != null);
        // Scans laid-out rows by their album name; if none matches, nothing is clicked and the
        // method returns quietly.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvAlbumName)).getText().toString().equals(name)) {
                row.findViewById(R.id.llGridCell).performClick();
                return;
            }
        }
    }

    static RecyclerView photoGrid(DisplayAlbumActivity photos) throws Exception {
        // One-element array so the lambda can hand back the grid it found.
        final RecyclerView[] grid = new RecyclerView[1];
        // Requires children so that pick finds laid-out holders.
        waitFor("photo grid", () -> (grid[0] = find(photos.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() instanceof DisplayListAdapter && r.getChildCount() > 0)) != null);
        return grid[0];
    }

    static void pick(RecyclerView grid, int position) {
        // The position must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivSelection).performClick();
    }
}

/*
 * Tests of the Facebook and Insta photo-picking screens against a LoopbackServer. The server
 * answers the paths set in each test with canned JSON and serves photos registered through
 * server.photo. Helpers build Graph-style photo lists and media lists, lay out the RecyclerView so
 * its cells exist, toggle cells, and poll for the next started Intent. The tests check which
 * photos land in Utils.instaPhoto and Utils.selectImageList, in what imgPos order, and which
 * extras go to SelectImageActivity. setUp clears the shared static lists in Utils and the current
 * access token before each test.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static com.syralor.birthdayvideomaker.tovideo.LoopbackServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.AlbumPhotosListActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.AlbumWithImageList;
import com.syralor.birthdayvideomaker.tovideo.facebook.FbAlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.FbMainActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.ImageDetail;
import com.syralor.birthdayvideomaker.tovideo.ideas.FbMovieMakerActivity;
import com.syralor.birthdayvideomaker.tovideo.ideas.InstaMovieMakerActivity;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookIdeasTest {
    LoopbackServer server;
    /**
     * The current calendar year; photo dates are built inside or outside it to test the period
     * filter.
     */
    int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        AccessToken.setCurrentAccessToken(null);
        // Permission is taken as granted, so these screens go straight to loading.
        Utils.isPermission = true;
        Utils.albumimage.clear();
        Utils.instaPhoto.clear();
        Utils.selectImageList.clear();
        Utils.noOfPics = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A Graph photo list: each photo {name, likes, date}.
    String photos(Object[]... list) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (Object[] p : list) {
            StringBuilder likes = new StringBuilder();
            for (int i = 0; i < (Integer) p[1]; i++) likes.append(i == 0 ? "" : ",").append("{\"id\":\"u").append(i).append("\"}");
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":\"").append(p[0]).append("\",\"source\":\"").append(server.photo("/p/" + p[0] + ".jpg", 0xff3366cc))
                    .append("\",\"picture\":\"").append(server.base).append("/p/").append(p[0]).append(".jpg\",\"created_time\":\"")
                    .append(p[2]).append("\"").append((Integer) p[1] > 0 ? ",\"likes\":{\"data\":[" + likes + "]}" : "").append("}");
        }
        return json.append("]}").toString();
    }

    static RecyclerView.ViewHolder cell(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rvAlbumList);
        // A RecyclerView with no window has no laid-out children, so it is measured and laid out
        // at 1080x4000 to bind enough view holders for the positions asked.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static void pick(Activity a, int position) {
        // Tapping the selection icon toggles the photo; a second tap on the same cell undoes the
        // first.
        cell(a, position).itemView.findViewById(R.id.ivSelection).performClick();
    }

    static Intent awaitStarted(Activity a) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // A one-element array carries the Intent out of the lambda; await polls until one has been
        // started.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    // Opens the arrange screen with the Intent it was sent; its title counts the photos.
    static String arrangeTitle(Intent arrange) {
        // The title is read from a real arrange screen built with the Intent it was sent, so the
        // count reflects what that screen loaded.
        SelectImageActivity screen = Robolectric.buildActivity(SelectImageActivity.class, arrange).setup().get();
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    static List<String> selectedUris() {
        List<String> uris = new ArrayList<>();
        for (int i = 0; i < Utils.selectImageList.size(); i++) uris.add(Utils.selectImageList.get(i).imgUri);
        return uris;
    }

    @Test
    public void facebookPhotosFromTwoAlbumsGoToTheArrangeScreen() throws Exception {
        String date = year + "-03-01T10:00:00+0000";
        server.answer("/me", "{\"id\":\"7\",\"name\":\"Ada\"}");
        server.answer("/me/albums", "{\"data\":[{\"id\":\"a1\",\"name\":\"Party\"},{\"id\":\"a2\",\"name\":\"Trip\"}]}");
        server.answer("/a1/photos", photos(new Object[]{"a1p1", 0, date}, new Object[]{"a1p2", 0, date}, new Object[]{"a1p3", 0, date}));
        server.answer("/a2/photos", photos(new Object[]{"a2p1", 0, date}, new Object[]{"a2p2", 0, date}, new Object[]{"a2p3", 0, date}));

        FbMainActivity main = Robolectric.buildActivity(FbMainActivity.class, new Intent()).setup().get();
        Intent toAlbums = awaitStarted(main);
        assertEquals(FbAlbumListActivity.class.getName(), toAlbums.getComponent().getClassName());
        // Request 2 (the third) is the first album's photos: the screen asks for its user, then
        // the albums, then each album's photos with this fields list, URL-encoded.
        assertTrue(server.requests.get(2).contains("/a1/photos?fields=source%2Cpicture%2Clikes%2Ccreated_time%2Cfrom"));

        FbAlbumListActivity albums = Robolectric.buildActivity(FbAlbumListActivity.class, toAlbums).setup().get();
        assertEquals(2, ((RecyclerView) albums.findViewById(R.id.rvAlbumList)).getAdapter().getItemCount());
        assertEquals("Trip", ((TextView) cell(albums, 1).itemView.findViewById(R.id.tvAlbumName)).getText().toString());

        cell(albums, 0).itemView.findViewById(R.id.llGridCell).performClick();
        Intent toPhotos = shadowOf(albums).getNextStartedActivity();
        AlbumPhotosListActivity party = Robolectric.buildActivity(AlbumPhotosListActivity.class, toPhotos).setup().get();
        pick(party, 0);
        pick(party, 1);
        assertEquals("Photos (2)", ((TextView) party.findViewById(R.id.toolbar_title)).getText().toString());
        // Back ends the album screen, and its cancelled result is handed back by hand; the album
        // cell must still count the 2 picks.
        party.findViewById(R.id.ivBtnBack).performClick();
        shadowOf(albums).receiveResult(toPhotos, Activity.RESULT_CANCELED, null);
        assertEquals("2", ((TextView) cell(albums, 0).itemView.findViewById(R.id.tvCount)).getText().toString());

        cell(albums, 1).itemView.findViewById(R.id.llGridCell).performClick();
        AlbumPhotosListActivity trip = Robolectric.buildActivity(AlbumPhotosListActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        pick(trip, 2);
        trip.findViewById(R.id.ivBtnNext).performClick();
        Intent arrange = awaitStarted(trip);
        assertEquals(SelectImageActivity.class.getName(), arrange.getComponent().getClassName());
        // The picks come in album order and then pick order: two from the first album, then the
        // third photo of the second.
        assertEquals(List.of(server.base + "/p/a1p1.jpg", server.base + "/p/a1p2.jpg", server.base + "/p/a2p3.jpg"), selectedUris());
        // The arrange screen is opened only after the first photo has been fetched from the
        // server.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /p/a1p1.jpg")));
        assertTrue(arrangeTitle(arrange).endsWith("(3)"));
    }

    static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the value is local midnight at the start of that day.
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    Intent thisYear(Class<?> target) {
        return new Intent(RuntimeEnvironment.getApplication(), target)
                .putExtra("sdate", millis(year, Calendar.JANUARY, 1))
                .putExtra("edate", millis(year + 1, Calendar.JANUARY, 1) - 1)
                .putExtra("type", "year");
    }

    @Test
    public void facebookIdeaKeepsThePeriodsMostLikedFiftyOneAndPicksSixteen() throws Exception {
        List<Object[]> list = new ArrayList<>();
        // 53 photos this year with 0 to 52 likes, shuffled with seed 3 so order can't decide the
        // result. The last-year photo has the most likes, 99, but lies outside the period.
        for (int likes = 0; likes < 53; likes++) list.add(new Object[]{"y" + likes, likes, year + "-06-01T10:00:00+0000"});
        Collections.shuffle(list, new java.util.Random(3));
        list.add(new Object[]{"old", 99, (year - 1) + "-06-01T10:00:00+0000"});
        server.answer("/me/photos/uploaded", photos(list.toArray(new Object[0][])));

        FbMovieMakerActivity idea = Robolectric.buildActivity(FbMovieMakerActivity.class, thisYear(FbMovieMakerActivity.class)).setup().get();
        await(() -> ((RecyclerView) idea.findViewById(R.id.rvAlbumList)).getAdapter() != null);
        // The 51 most liked are kept in falling order, so entry i is y(52 - i), from y52 down to
        // y2; y0, y1 and the old photo are dropped.
        assertEquals(51, Utils.instaPhoto.size());
        for (int i = 0; i < 51; i++) {
            assertEquals(server.base + "/p/y" + (52 - i) + ".jpg", Utils.instaPhoto.get(i).ImgUrl);
            // The first 16 are preselected with positions 1 to 16; the rest carry -1.
            assertEquals(i < 16 ? i + 1 : -1, Utils.instaPhoto.get(i).imgPos);
        }
        // Un-picked and picked again, the first photo comes after the 16 preselected ones.
        pick(idea, 0);
        pick(idea, 0);
        // Un-picked and picked again, y52 takes 17. Sorting by position then puts y51 (2) first
        // and y52 last, as checked below.
        assertEquals(17, Utils.instaPhoto.get(0).imgPos);

        idea.findViewById(R.id.ivBtnNext).performClick();
        Intent arrange = awaitStarted(idea);
        assertEquals(SelectImageActivity.class.getName(), arrange.getComponent().getClassName());
        // instaidx is 1 from the Facebook idea and 2 from the Insta idea.
        assertEquals(1, arrange.getIntExtra("instaidx", 0));
        assertEquals(16, Utils.selectImageList.size());
        assertEquals(server.base + "/p/y51.jpg", Utils.selectImageList.get(0).imgUri);
        assertEquals(server.base + "/p/y52.jpg", Utils.selectImageList.get(15).imgUri);
    }

    @Test
    public void withoutThePhotosGrantOrAnAnswerTheDialogsClose() throws Exception {
        // A token without user_photos: the idea screen toasts and closes its progress dialog.
        AccessToken.setCurrentAccessToken(new AccessToken("t", List.of("public_profile", "email")));
        Robolectric.buildActivity(FbMovieMakerActivity.class, thisYear(FbMovieMakerActivity.class)).setup();
        assertEquals("permission not authorized", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.answer("/me", "{\"id\":\"7\",\"name\":\"Ada\"}");
        Robolectric.buildActivity(FbMainActivity.class, new Intent()).setup();
        await(() -> "Photo permission not granted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // No answer from the Graph host: the screen closes with its dialog.
        server.answers.clear();
        AccessToken.setCurrentAccessToken(new AccessToken("t", List.of("user_photos")));
        FbMainActivity offline = Robolectric.buildActivity(FbMainActivity.class, new Intent()).setup().get();
        await(offline::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Recent media: {name, created seconds}.
    String media(Object[]... list) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (Object[] m : list) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"type\":\"image\",\"created_time\":\"").append(m[1]).append("\",\"images\":{")
                    .append("\"thumbnail\":{\"url\":\"").append(server.photo("/i/" + m[0] + "_t.jpg", 0xff33aa55)).append("\"},")
                    .append("\"low_resolution\":{\"url\":\"").append(server.photo("/i/" + m[0] + ".jpg", 0xff33aa55)).append("\"}}}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void instagramIdeaSignsInPicksSixteenAndNextSendsThePickedOnes() throws Exception {
        Object[][] list = new Object[20][];
        // Twenty photos with the same creation time, so only their order counts.
        for (int i = 0; i < 20; i++) list[i] = new Object[]{"m" + i, "1500000000"};
        server.answer("/oauth/access_token", "{\"access_token\":\"tok\",\"user\":{\"id\":\"1\",\"username\":\"ada.insta\"}}");
        server.answer("/v1/users/self/media/recent/", media(list));

        InstaMovieMakerActivity idea = Robolectric.buildActivity(InstaMovieMakerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InstaMovieMakerActivity.class).putExtra("type", "all")).setup().get();
        // Sign-in completes with a code, and the second request then carries the token from the
        // answer set above.
        SettingsActivityTest.signIn("?code=c1");
        await(() -> ((RecyclerView) idea.findViewById(R.id.rvAlbumList)).getAdapter() != null);
        assertEquals(20, Utils.instaPhoto.size());
        assertEquals(16, Utils.instaPhoto.stream().filter(p -> p.imgPos > 0).count());
        assertTrue(server.requests.get(1).contains("access_token=tok"));

        // Photo 15 is toggled off and on, taking 17, and photo 0 is toggled off. That leaves m1 to
        // m15 selected, 15 photos, with m15 last on 17.
        pick(idea, 15);
        pick(idea, 15);
        assertEquals(17, Utils.instaPhoto.get(15).imgPos);
        pick(idea, 0);
        idea.findViewById(R.id.ivBtnNext).performClick();
        Intent arrange = awaitStarted(idea);
        assertEquals(SelectImageActivity.class.getName(), arrange.getComponent().getClassName());
        assertEquals(2, arrange.getIntExtra("instaidx", 0));
        List<String> expected = new ArrayList<>();
        for (int i = 1; i < 16; i++) expected.add(server.base + "/i/m" + i + ".jpg");
        assertEquals(expected, selectedUris());
        assertTrue(arrangeTitle(arrange).endsWith("(15)"));
    }

    @Test
    public void instagramIdeaWithSavedTokenKeepsThePeriodAndNextWithNothingPickedStays() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE)
                .edit().putString("access_token", "saved").putString("username", "ada.insta").commit();
        long june = millis(year, Calendar.JUNE, 1) / 1000;
        // The period is this year: "old" is 400 days before June 1, so it falls in last year and
        // is dropped. in1 and in2 stay in their given order.
        server.answer("/v1/users/self/media/recent/", media(new Object[]{"in1", june}, new Object[]{"old", june - 400L * 86400}, new Object[]{"in2", june + 60}));

        InstaMovieMakerActivity idea = Robolectric.buildActivity(InstaMovieMakerActivity.class,
                thisYear(InstaMovieMakerActivity.class)).setup().get();
        await(() -> ((RecyclerView) idea.findViewById(R.id.rvAlbumList)).getAdapter() != null);
        assertTrue(server.requests.get(0).contains("access_token=saved"));
        assertEquals(2, Utils.instaPhoto.size());
        assertEquals(server.base + "/i/in2.jpg", Utils.instaPhoto.get(1).ImgUrl);

        // Both photos were preselected, so tapping each one clears it, and Next then finds nothing
        // picked.
        pick(idea, 0);
        pick(idea, 1);
        idea.findViewById(R.id.ivBtnNext).performClick();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertFalse(idea.isFinishing());
        assertEquals(null, shadowOf(idea).getNextStartedActivity());
    }

    @Test
    public void emptyAlbumShowsThePinnedCover() throws Exception {
        AlbumWithImageList empty = new AlbumWithImageList();
        empty.albumName = "Empty";
        empty.imageData = new ArrayList<ImageDetail>();
        Utils.albumimage.add(empty);
        FbAlbumListActivity albums = Robolectric.buildActivity(FbAlbumListActivity.class, new Intent()).setup().get();
        ImageView cover = cell(albums, 0).itemView.findViewById(R.id.ivAlbumPhoto);
        // The wait lasts until the cover holds a drawable that is not a plain colour.
        await(() -> { Drawable d = cover.getDrawable(); return d != null && !(d instanceof ColorDrawable); });
        // The literal resource id in this assertion must still resolve to the ic_empty_album
        // entry.
        assertEquals("ic_empty_album", albums.getResources().getResourceEntryName(2130837557));
    }
}

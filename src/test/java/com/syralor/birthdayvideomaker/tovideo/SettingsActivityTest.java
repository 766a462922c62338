/*
 * Robolectric tests of SettingsActivity: the image-mode radio button, the Facebook and Instagram
 * sign-in rows, and the help row. Before each test a LoopbackServer points the Graph and Instagram
 * base properties at itself and the Facebook access token is cleared; tearDown stops the server so
 * the properties do not reach other tests. The sign-in tests queue JSON answers by path, tap a row
 * and wait with await for the name field or PreferenceManager to change. signIn moves the
 * Instagram sign-in dialog's web view straight to a callback with a chosen query.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static com.syralor.birthdayvideomaker.tovideo.LoopbackServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SettingsActivity;
import com.syralor.birthdayvideomaker.tovideo.slider.ImagePagerActivity;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        // A token left over from another test would turn the first tap into a log-out, as the
        // second tap in the Facebook test shows.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
    }

    @Test
    public void imageModeIsStoredAndCheckedOnReopen() {
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
        first.get().findViewById(R.id.radiobtnPortait).performClick();
        // The preference is read only after the first screen is fully torn down, and a new
        // instance must check the radio button from it.
        first.pause().stop().destroy();
        assertEquals("portrait", PreferenceManager.getImageMode());
        SettingsActivity again = open();
        assertTrue(((RadioButton) again.findViewById(R.id.radiobtnPortait)).isChecked());
    }

    @Test
    public void facebookLogInShowsTheNameAndASecondTapLogsOut() throws Exception {
        server.answer("/me", "{\"id\":\"7\",\"name\":\"Ada Lovelace\"}");
        SettingsActivity settings = open();
        TextView name = settings.findViewById(R.id.tvFbUserName);
        settings.findViewById(R.id.llLoginFb).performClick();
        // await idles the main looper until the profile answer has reached the name field.
        await(() -> name.getText().toString().equals("Ada Lovelace"));
        assertEquals("Ada Lovelace", PreferenceManager.getFbUserName());
        // The first recorded request carries fields=id,name with the comma URL-encoded as %2C.
        assertTrue(server.requests.get(0).contains("fields=id%2Cname"));

        // With a token now set, the same row logs out, and the name, the stored name and the token
        // are all cleared.
        settings.findViewById(R.id.llLoginFb).performClick();
        assertEquals("", name.getText().toString());
        assertEquals("", PreferenceManager.getFbUserName());
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }

    /** The profile request fails (no answer): the screen stays with no name; a later tap, once answered, shows it. */
    @Test
    public void failedProfileRequestKeepsSettingsAndATapRetries() throws Exception {
        SettingsActivity settings = open();
        TextView name = settings.findViewById(R.id.tvFbUserName);
        settings.findViewById(R.id.llLoginFb).performClick();
        // Waits for the request to reach the server, which answers 404 because /me has no answer
        // yet.
        await(() -> server.requests.size() == 1);
        // The sleep and the idle let the failed response be handled first, so the empty name
        // reflects the failure and not a response that has not yet arrived.
        Thread.sleep(200);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("", name.getText().toString());

        server.answer("/me", "{\"id\":\"7\",\"name\":\"Ada Lovelace\"}");
        settings.findViewById(R.id.llLoginFb).performClick();
        await(() -> name.getText().toString().equals("Ada Lovelace"));
    }

    // Shows the sign-in page, redirects to the callback URL with the given query; the web view.
    static WebView signIn(String query) {
        // Uses the most recently shown dialog, so it must be called right after the tap that
        // opened the sign-in dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = findWebView(dialog);
        // The page must already be the authorize URL with a client_id, under the /oauth base that
        // LoopbackServer set.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/oauth/authorize/?client_id="));
        // Calls the web view client directly with the callback and query instead of loading a
        // page; the next line checks that this closed the dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://yourcallback.com/" + query);
        assertTrue(!dialog.isShowing());
        return web;
    }

    static WebView findWebView(Dialog dialog) {
        // Relies on the web view being the first child of the dialog's content frame.
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void instagramSignInShowsTheUserName() throws Exception {
        // The token exchange answer carries the user name that the name field and
        // PreferenceManager must then hold.
        server.answer("/oauth/access_token", "{\"access_token\":\"tok\",\"user\":{\"id\":\"1\",\"username\":\"ada.insta\"}}");
        SettingsActivity settings = open();
        settings.findViewById(R.id.llLoginInstagram).performClick();
        signIn("?code=abc");
        TextView name = settings.findViewById(R.id.tvInstaUserName);
        await(() -> name.getText().toString().equals("ada.insta"));
        assertEquals("ada.insta", PreferenceManager.getInstaUserName());
        // The exchange must be a POST whose form body holds the code and grant_type; the first
        // argument prints the request in the failure message.
        assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST /oauth/access_token ")
                && server.requests.get(0).contains("code=abc") && server.requests.get(0).contains("grant_type=authorization_code"));
    }

    @Test
    public void refusedInstagramSignInOrRefusedCodeClosesSettings() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.llLoginInstagram).performClick();
        // A denial in the callback finishes settings before any request reaches the server.
        signIn("?error=access_denied&error_reason=user_denied");
        assertTrue(settings.isFinishing());
        assertTrue(server.requests.isEmpty());

        // a code the host refuses (no token answer)
        SettingsActivity second = open();
        second.findViewById(R.id.llLoginInstagram).performClick();
        // No answer is stored at /oauth/access_token, so the exchange gets a 404 and settings
        // finish with the stored name still empty.
        signIn("?code=bad");
        await(second::isFinishing);
        assertEquals("", PreferenceManager.getInstaUserName());
    }

    @Test
    public void helpRowOpensThePager() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.llHelp).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // Three help pages; a child count above 0 shows the pager built at least one page view.
        assertEquals(3, viewPager.getAdapter().getCount());
        assertTrue(viewPager.getChildCount() > 0);
    }
}

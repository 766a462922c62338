/*
 * Runs the Facebook share screen under Robolectric against an in-process HTTP server that answers
 * on /me/videos, recording what the screen uploads. Each test calls post(), which saves a video,
 * opens FacebookShareActivity for it, types a caption, clicks Post and pumps the main looper until
 * a toast appears. The test then checks the captured request, the toast and whether the screen
 * finishes. The handler and the tests share two fields: received holds the last request and status
 * picks the reply.
 */
package com.syralor.birthdayvideomaker.tovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.FacebookShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class FacebookPostTest {
    private HttpServer server;
    /**
     * The handler runs on the server's own thread while the test reads on the test thread, so the
     * value is kept in an AtomicReference; null means no upload ever arrived.
     */
    private final AtomicReference<String> received = new AtomicReference<>();
    /**
     * The handler reads this when each request arrives, so a test sets it before calling post();
     * for example 500 selects the error body.
     */
    private int status = 200;

    @Before
    public void startGraph() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property below is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/me/videos", exchange -> {
            // ISO_8859_1 maps every byte to one char, so the binary multipart body never fails to
            // decode and the substring checks on the caption and file bytes can match; the newline
            // separates the query from the body.
            received.set(exchange.getRequestURI().getQuery() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] body = (status == 200 ? "{\"id\":\"10001\"}" : "{\"error\":{}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The upload is expected to reach this server through this property, so it is set before
        // any activity is built.
        System.setProperty("facebook.graph.base", "http://127.0.0.1:" + server.getAddress().getPort());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Each test starts signed out unless it installs its own token, as the permission test
        // does.
        LoginManager.getInstance().logOut();
    }

    @After
    public void stopGraph() {
        server.stop(0);
        // Clearing the property keeps a later test from seeing this test's stopped port.
        System.clearProperty("facebook.graph.base");
    }

    private FacebookShareActivity post(String caption) throws Exception {
        String path = VideoPlayerTest.saveVideo("Square", "party.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookShareActivity.class).putExtra("videourl", path);
        FacebookShareActivity activity = Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edFbContent)).setText(caption);
        activity.findViewById(R.id.ivBtnPost).performClick();
        // sign-in and upload answer on the main thread; the upload runs on its own
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null; ) {
            // Runs the sign-in and upload callbacks posted to the main thread; the sleep gives the
            // upload thread time. After 5 s without a toast the loop gives up and the assertions
            // fail.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return activity;
    }

    /** Signed out: Post signs in with the publish permission, then uploads the file with the typed caption. */
    @Test
    public void signsInThenPostsWithCaption() throws Exception {
        FacebookShareActivity activity = post("Happy birthday Mia");
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        String request = received.get();
        // The query must open with the token, followed by the newline the handler inserts.
        assertTrue(request, request.startsWith("access_token=local-token\n"));
        assertTrue(request, request.contains("name=\"description\"\r\n\r\nHappy birthday Mia\r\n"));
        assertTrue(request, request.contains("filename=\"party.mp4\"") && request.contains("ftypisom-video-bytes"));
        assertEquals("You can now watch your video on Facebook Wall.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Signed in without the publish permission (e.g. from Settings): told so, and the screen is not locked by the progress dialog. */
    @Test
    public void signedInWithoutPublishPermission() throws Exception {
        // This token lacks publish_actions, so Post must not upload.
        AccessToken.setCurrentAccessToken(new AccessToken("local-token", Arrays.asList("public_profile", "user_photos")));
        FacebookShareActivity activity = post("x");
        assertEquals("Permission not Granted it", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // null shows the server was never called.
        assertEquals(null, received.get());
    }

    /** A refused upload tells the user and keeps the screen. */
    @Test
    public void refusedUploadStays() throws Exception {
        status = 500;
        FacebookShareActivity activity = post("x");
        assertEquals("Authorization error...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

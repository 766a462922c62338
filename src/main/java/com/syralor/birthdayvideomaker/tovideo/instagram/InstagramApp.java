/*
 * Runs an OAuth authorization-code sign-in inside a WebView dialog, then reads the user's recent
 * media with plain HttpURLConnection calls. authorize() loads the sign-in page. When the WebView
 * is sent to the callback URL, the code is taken from the query and exchanged on a new thread by
 * getAccessToken. That method stores the token, user id and user name, then either reports success
 * or goes on to readMedia, which fills the two public URL lists. Results from worker threads are
 * posted to the main looper. setListener must be called before authorize or fetchMedia, because
 * the listener is used without a null check.
 */
package com.syralor.birthdayvideomaker.tovideo.instagram;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Instagram sign-in (OAuth code flow in a WebView dialog) and the user's recent media. The token
 * and user are kept in SharedPreferences. The hosts are the system properties "instagram.auth.base"
 * and "instagram.api.base", read at call time.
 */
public class InstagramApp {

    /**
     * Called when a sign-in or a media read ends; onFail gets either a fixed message or the
     * exception's toString().
     */
    public interface OAuthAuthenticationListener {
        void onSuccess();

        void onFail(String error);
    }

    /**
     * Name of the private preferences file. ACCESS_TOKEN and USERNAME are also the JSON field
     * names read from the token answer.
     */
    private static final String PREFS = "Instagram_Preferences";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String USERNAME = "username";
    private static final String USERID = "userid";

    /**
     * Filled by readMedia on a worker thread. After a successful read, entry i of both lists comes
     * from the same media item; read them only after onSuccess.
     */
    public ArrayList<String> lowResolutionUrls = new ArrayList<String>();
    public ArrayList<String> thumbnailUrls = new ArrayList<String>();

    private final Context mCtx;
    private final String mClientId;
    private final String mClientSecret;
    private final String mCallbackUrl;
    // true: sign in only (Settings); false: fetch the recent media after signing in
    private final boolean mLoginOnly;
    /**
     * Bounds in milliseconds, compared with created_time times 1000 only when mByDate is true.
     */
    private final long mStartDate;
    private final long mEndDate;
    // true: keep only the media created within [mStartDate, mEndDate]
    private final boolean mByDate;
    private final SharedPreferences mPrefs;
    /**
     * Main-looper handler through which succeed and fail deliver callbacks from worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OAuthAuthenticationListener mListener;
    /**
     * Set by authorize and dismissed once the callback URL is reached.
     */
    private Dialog mDialog;

    public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl, boolean loginOnly, long startDate, long endDate, boolean byDate) {
        mCtx = context;
        mClientId = clientId;
        mClientSecret = clientSecret;
        mCallbackUrl = callbackUrl;
        mLoginOnly = loginOnly;
        mStartDate = startDate;
        mEndDate = endDate;
        mByDate = byDate;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Read on every call, so a changed system property takes effect on the next request.
     */
    private static String authBase() {
        return System.getProperty("instagram.auth.base", "https://api.instagram.com/oauth");
    }

    private static String apiBase() {
        return System.getProperty("instagram.api.base", "https://api.instagram.com/v1");
    }

    public void setListener(OAuthAuthenticationListener listener) {
        mListener = listener;
    }

    /**
     * True from the time getAccessToken stores a token until resetAccessToken runs; the token is
     * not checked with the server.
     */
    public boolean hasAccessToken() {
        return mPrefs.getString(ACCESS_TOKEN, null) != null;
    }

    public String getUserName() {
        return mPrefs.getString(USERNAME, "");
    }

    /**
     * apply() writes in the background, while getAccessToken uses a synchronous commit.
     */
    public void resetAccessToken() {
        mPrefs.edit().remove(ACCESS_TOKEN).remove(USERNAME).remove(USERID).apply();
    }

    /**
     * Shows the sign-in page; the redirect to the callback URL carries the code (or an error).
     */
    public void authorize() {
        // Every parameter is URL-encoded, so a callback containing '?' or '&' cannot split the
        // query.
        String url = authBase() + "/authorize/?client_id=" + enc(mClientId) + "&redirect_uri=" + enc(mCallbackUrl)
                + "&response_type=code";
        WebView webView = new WebView(mCtx);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL outside the callback prefix is left to the WebView (false); only the
                // redirect is handled here.
                if (!url.startsWith(mCallbackUrl)) {
                    return false;
                }
                mDialog.dismiss();
                // When the redirect has no code parameter, the failure is reported at once on this
                // UI callback, without a thread.
                final String code = Uri.parse(url).getQueryParameter("code");
                if (code == null) {
                    mListener.onFail("Authorization failed");
                } else {
                    // The token exchange does network I/O, which Android does not allow on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getAccessToken(code);
                        }
                    }).start();
                }
                // Returning true stops the WebView from loading the callback URL itself.
                return true;
            }
        });
        mDialog = new Dialog(mCtx);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(webView);
        mDialog.show();
        webView.loadUrl(url);
    }

    // Exchanges the code for the token and user (background thread).
    private void getAccessToken(String code) {
        try {
            // Form body for the authorization_code grant; redirect_uri is the same value that
            // authorize sent.
            String body = "client_id=" + enc(mClientId) + "&client_secret=" + enc(mClientSecret)
                    + "&grant_type=authorization_code&redirect_uri=" + enc(mCallbackUrl) + "&code=" + enc(code);
            JSONObject answer = new JSONObject(http(authBase() + "/access_token", body));
            JSONObject user = answer.getJSONObject("user");
            // The edit is committed only after every getString in the chain succeeds, so a missing
            // field stores nothing. commit() blocks, which is acceptable on this worker thread.
            mPrefs.edit().putString(ACCESS_TOKEN, answer.getString(ACCESS_TOKEN))
                    .putString(USERID, user.getString("id"))
                    .putString(USERNAME, user.getString(USERNAME)).commit();
        } catch (Exception e) {
            // Network errors, HTTP status 400 or above, and JSON errors all end here, and
            // mLoginOnly is never reached.
            fail(e);
            return;
        }
        // In login-only mode, success is reported now. Otherwise readMedia, on this same thread,
        // reports success or failure.
        if (mLoginOnly) {
            succeed();
        } else {
            readMedia();
        }
    }

    /**
     * Reads the user's recent media into lowResolutionUrls and thumbnailUrls.
     */
    public void fetchMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readMedia();
            }
        }).start();
    }

    private void readMedia() {
        try {
            // If no token is stored, an empty string is sent as access_token.
            JSONArray data = new JSONObject(http(apiBase() + "/users/self/media/recent/?access_token="
                    + enc(mPrefs.getString(ACCESS_TOKEN, "")), null)).getJSONArray("data");
            // Cleared only after the request and the top-level parse succeed, so those failures
            // keep the previous lists.
            lowResolutionUrls.clear();
            thumbnailUrls.clear();
            for (int i = 0; i < data.length(); i++) {
                JSONObject media = data.getJSONObject(i);
                // created_time is seconds in a string; times 1000 gives milliseconds, e.g.
                // "1500000000" becomes 1500000000000.
                long created = Long.parseLong(media.getString("created_time")) * 1000;
                // Both bounds are inclusive: an item created exactly at mStartDate or mEndDate is
                // kept.
                if (mByDate && (created < mStartDate || created > mEndDate)) {
                    continue;
                }
                JSONObject images = media.getJSONObject("images");
                lowResolutionUrls.add(images.getJSONObject("low_resolution").getString("url"));
                thumbnailUrls.add(images.getJSONObject("thumbnail").getString("url"));
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        succeed();
    }

    /**
     * Posting through mHandler runs the listener on the main thread, whichever thread calls
     * succeed or fail.
     */
    private void succeed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess();
            }
        });
    }

    private void fail(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFail(e.toString());
            }
        });
    }

    // GET, or POST of a form body when postBody is not null; the answer's body.
    private static String http(String url, String postBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (postBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
                // The body must be fully written and the stream closed before getResponseCode
                // sends the request and reads the status.
                out.close();
            }
            // Status 400 and above becomes an exception naming the code, e.g. "HTTP 404", which
            // callers pass to fail.
            if (connection.getResponseCode() >= 400) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Runs on both success and error paths.
            connection.disconnect();
        }
    }

    /**
     * Form encoding: spaces become '+' and reserved characters are percent-escaped.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}

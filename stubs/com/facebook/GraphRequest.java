// Stand-in for the Facebook SDK: a Graph API request, done as a real HTTP request on a background thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    // Runs the requests in order on one background thread; each callback is delivered on the main thread.
    public static void executeBatchAsync(final GraphRequest... requests) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Handler main = new Handler(Looper.getMainLooper());
                for (final GraphRequest request : requests) {
                    final GraphResponse response = new GraphResponse(request.fetch());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onCompleted(response);
                        }
                    });
                }
            }
        }).start();
    }

    // GET <graph base><path>?<params>&access_token=<token>; the body, or null if there is no answer.
    private String fetch() {
        StringBuilder url = new StringBuilder(System.getProperty("facebook.graph.base", "https://graph.facebook.com"))
                .append(graphPath).append('?');
        try {
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(parameters.getString(key), "UTF-8")).append('&');
                }
            }
            url.append("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            try {
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

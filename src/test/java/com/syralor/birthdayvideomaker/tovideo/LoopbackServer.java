package com.syralor.birthdayvideomaker.tovideo;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Loopback server playing the Graph and Instagram hosts (through their System properties). */
public class LoopbackServer {
    public final HttpServer server;
    public final String base;
    /** path -> answer body; paths not here answer 404 */
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** "METHOD path?query body" of each request */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public LoopbackServer() throws IOException {
        // Port 0 lets the system choose a free port, which base reads back from the bound address;
        // a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full before replying, so requests also holds form posts; an
            // empty body leaves a trailing space after the URI.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // The lookup uses the path only, so a query string never changes which answer is sent.
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body; otherwise the exact byte count is
            // declared.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set after start so base already holds the real port; both Instagram bases share this
        // server under the /oauth and /v1 prefixes.
        System.setProperty("facebook.graph.base", base);
        System.setProperty("instagram.auth.base", base + "/oauth");
        System.setProperty("instagram.api.base", base + "/v1");
    }

    public void answer(String path, String json) {
        answers.put(path, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a small JPEG at path and returns its URL. */
    public String photo(String path, int color) {
        // A 40x40 solid-colour JPEG at quality 90 replaces any answer already stored at that path.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        answers.put(path, out.toByteArray());
        return base + path;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("facebook.graph.base");
        System.clearProperty("instagram.auth.base");
        System.clearProperty("instagram.api.base");
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            // Fails once 10 s of wall time have passed; the condition is checked first, so one
            // last idle round always runs before the timeout.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

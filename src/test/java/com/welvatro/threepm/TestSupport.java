/*
 * Shared helpers for the app tests. startServer and startApp bring up a MusicServer and BaseApp,
 * and search and choose drive the Music tab the way a user would. echoServer records and echoes
 * raw requests. waitFor is the wait every helper relies on: it idles the main looper in a loop so
 * that results from background threads get delivered.
 */
package com.welvatro.threepm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.MusicServer;

/**
 * The music-server stand-in on port 80, reached as musicserver.example through stubs/hosts, and
 * waits for the app's background requests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The server runs on port 80 over the stubs/catalog directory. A movedTo that is not null is
     * the package name reported back, and BaseAppTest shows it ending up in the store uri.
     */
    public static MusicServer startServer(String movedTo) throws IOException {
        return new MusicServer(new File("stubs/catalog"), 80, movedTo);
    }

    /** Starts BaseApp as Android does, and waits for its whichServer answer. */
    public static BaseApp startApp() {
        // The field is cleared first so the wait below sees the value set by this start, not one
        // left by an earlier test.
        BaseApp.serverProvider = null;
        BaseApp app = Robolectric.buildActivity(BaseApp.class).setup().get();
        waitFor(() -> BaseApp.serverProvider != null);
        return app;
    }

    /** Types the query in the Music tab and taps the search image; waits for the rows. */
    public static ListView search(BaseApp app, String query) {
        ListView list = (ListView) app.findViewById(R.id.music_list_result);
        ((EditText) app.findViewById(R.id.music_search_box)).setText(query);
        app.findViewById(R.id.music_search).performClick();
        // The wait checks for child rows as well as an adapter, so the returned list already has
        // views to click.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Searches the title, taps its row and picks the option of the result dialog. */
    public static void choose(BaseApp app, String title, int option) {
        ListView results = search(app, title);
        // Only the first row is tapped, so the title must match a result that comes first.
        results.performItemClick(results.getChildAt(0), 0, 0);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modal_list);
        // The option index is both the row built and the position clicked. For example, 1 picks
        // the second option, which MusicTest shows to be preview.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, 0);
    }

    /**
     * A loopback server of the test: keeps each request as "METHOD path body" and answers it
     * back, with status 500 under /fail.
     */
    public static HttpServer echoServer(List<String> received) throws IOException {
        // Port 0 takes any free port, and callers read it back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getRawPath keeps the percent-encoding as sent, such as %26 for &, which
            // MusicSearchTest compares against.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(request);
            byte[] body = request.getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the echoed line is sent with a Content-Length.
            // Paths under /fail get 500 but still echo the line.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds. Each round idles the looper, tests the condition, then sleeps
        // 10 ms so that background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before the check lets callbacks already posted to the main looper run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

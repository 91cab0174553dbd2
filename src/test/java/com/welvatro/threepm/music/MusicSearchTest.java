/*
 * Tests MusicResult's paging rule and the request paths MusicSearch builds. readJSON is fed
 * generated item arrays. The search test points BaseApp.serverProvider at an echo server and
 * captures the requests that reach it.
 */
package com.welvatro.threepm.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.welvatro.threepm.BaseApp;
import com.welvatro.threepm.TestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicSearchTest {

    /**
     * Builds a JSON array of count items with ids from 0 and titles from T0. For example, items(2)
     * gives two objects with ids 0 and 1 and titles T0 and T1.
     */
    private static String items(int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"T").append(i).append("\"}");
        }
        return json.append("]").toString();
    }

    @Test
    public void readJsonTellsWhetherMorePagesFollow() {
        MusicResult result = new MusicResult();

        // A full page of ten leaves hasMore true, while nine marks the last page.
        assertEquals(10, result.readJSON(items(10)).size());
        assertTrue(result.hasMore());
        assertEquals("T8", result.readJSON(items(9)).get(8).getTitle());
        assertFalse(result.hasMore());
        // An empty array, a null string or JSON null each give no items and clear the hasMore left
        // by the full page before.
        for (String last : Arrays.asList("[]", null, "null")) {
            result.readJSON(items(10));
            assertEquals(0, result.readJSON(last).size());
            assertFalse(result.hasMore());
        }
        result.readJSON(items(10));
        // A single object instead of an array is still read as one item.
        assertEquals("Quiet Room", result.readJSON("{\"id\":\"1\",\"title\":\"Quiet Room\"}").get(0).getTitle());
        assertFalse(result.hasMore());
    }

    @Test
    public void searchSendsTheEncodedQueryAndPageToItsProvider() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = TestSupport.echoServer(received);
        BaseApp.serverProvider = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener ignores results, because only the requests that reach the server are
        // checked.
        MusicSearch search = new MusicSearch(activity, json -> { }, "Searching");
        try {
            search.setQuery("quiet room & more");
            // search(1) uses the search path at page 0, and the query is URL-encoded, so spaces
            // become + and & becomes %26.
            search.search(1);
            // nextPage repeats the last search one page on, giving page 1.
            search.nextPage();
            // reset brings the page back to 0 for the next search.
            search.reset();
            // Argument 3 sends no request, as the four expected entries show.
            search.search(3);
            // Argument 2 uses the searchmfm path.
            search.search(2);
            // An empty query sends no request either.
            search.setQuery("");
            search.search(1);
            search.setQuery("quiet");
            search.search(1);
            // Exactly four requests arrive, and the assertion expects them in the order they were
            // made.
            TestSupport.waitFor(() -> received.size() == 4);

            assertEquals(Arrays.asList("GET /search/quiet+room+%26+more/0 ", "GET /search/quiet+room+%26+more/1 ",
                    "GET /searchmfm/quiet+room+%26+more/0 ", "GET /search/quiet/0 "), received);
        } finally {
            server.stop(0);
        }
    }
}

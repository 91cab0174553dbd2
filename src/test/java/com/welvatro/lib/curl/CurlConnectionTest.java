/*
 * Runs CurlConnection against a local echo HttpServer, so each result shows the method, path and
 * body that were actually sent. request starts one connection and waits on the main looper until
 * the callback adds a result. Requests therefore run one at a time, in order.
 */
package com.welvatro.lib.curl;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.welvatro.threepm.TestSupport;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurlConnectionTest {

    /**
     * received is filled on the server's thread while the test thread reads it, so both lists use
     * a copy-on-write list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * The form goes to every connection. The assertions show that only POST, PUT and PATCH send
     * it, form-encoded with + for the space.
     */
    private final List<NameValuePair> form = Arrays.<NameValuePair>asList(
            new BasicNameValuePair("title", "Quiet Room"), new BasicNameValuePair("page", "1"));
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String request(int curlType, String path) {
        // The size before the call is the index of this request's result, because earlier results
        // stay in the list.
        int before = results.size();
        new CurlConnection(curlType, new CurlListener() {
            @Override
            public void callback(String result) {
                results.add(result);
            }
        }, form).execute("http://127.0.0.1:" + server.getAddress().getPort() + path);
        TestSupport.waitFor(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void eachTypeSendsItsMethodAndFormAndHandsOnTheBody() throws Exception {
        server = TestSupport.echoServer(received);

        assertEquals("POST /a title=Quiet+Room&page=1", request(CurlConnection.CURL_POST, "/a"));
        // The trailing space is the empty body slot of the echo line, since GET sends no body.
        assertEquals("GET /b ", request(CurlConnection.CURL_GET, "/b"));
        assertEquals("DELETE /c ", request(CurlConnection.CURL_DELETE, "/c"));
        assertEquals("PUT /d title=Quiet+Room&page=1", request(CurlConnection.CURL_PUT, "/d"));
        assertEquals("PATCH /e title=Quiet+Room&page=1", request(CurlConnection.CURL_PATCH, "/e"));
        assertEquals(5, received.size());
    }

    @Test
    public void failedRequestsGiveAnEmptyBody() throws Exception {
        server = TestSupport.echoServer(received);

        // The server still receives the request, but its 500 status gives the callback an empty
        // string instead of the echoed line.
        assertEquals("", request(CurlConnection.CURL_GET, "/fail"));
        assertEquals(1, received.size());
        // With the server stopped the connection fails outright, and that also yields an empty
        // string.
        server.stop(0);
        assertEquals("", request(CurlConnection.CURL_GET, "/gone"));
    }
}

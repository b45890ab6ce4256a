/*
 * Exercises HttpFetchTask against a local HttpServer that is created before each test and stopped
 * after it. The server answers every path with the body "first\nsecond", with status 200 for /ok
 * and 404 for anything else. Each fetch blocks on the task and then drains the main looper, so the
 * callback has recorded its outcome before fetch returns it.
 */
package com.jalsatix.ragdoll.playground;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpFetchTaskTest {
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which url later reads back from the bound
        // address.
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            byte[] body = "first\nsecond".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        this.server.start();
    }

    @After
    public void stop() {
        this.server.stop(0);
    }

    @Test
    public void okAnswerGivesItsLines() throws Exception {
        // The expected text ends each of the body's two lines with \r\n, although the server sends
        // a single \n and no final line break.
        assertEquals("first\r\nsecond\r\n", this.fetch(this.url("/ok")));
    }

    @Test
    public void otherStatusAndRefusedConnectionFail() throws Exception {
        assertEquals("failure", this.fetch(this.url("/missing")));
        String closed = this.url("/ok");
        // The URL was built while the server ran; after stop(0) nothing listens on that port, so
        // this fetch meets a refused connection.
        this.server.stop(0);
        assertEquals("failure", this.fetch(closed));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + path;
    }

    private String fetch(String url) throws Exception {
        // A one-slot array lets the anonymous callback store its outcome, since a captured local
        // must be effectively final; the slot stays null if neither callback method runs.
        String[] outcome = new String[1];
        new HttpFetchTask(new HttpCallback() {
            public void onSuccess(String result) {
                outcome[0] = result;
            }

            public void onFailure() {
                outcome[0] = "failure";
            }
        }, 5).execute(url).get();
        shadowOf(Looper.getMainLooper()).idle();
        return outcome[0];
    }
}

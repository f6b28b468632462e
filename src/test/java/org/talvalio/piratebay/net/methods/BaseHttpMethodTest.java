/*
 * JUnit test of MethodPost against a JDK HttpServer on a free local port. One handler serves every
 * path: it echoes the method, path, `X-Test` header and body, except for `/private`, which answers
 * 401 with "no token". The first call checks that the path segments, the header and the JSON body
 * reach the server and that the reply body is returned. The second checks that a failing status
 * throws the exception the error handler builds.
 */
package org.talvalio.piratebay.net.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.talvalio.piratebay.net.exception.UnauthorizedException;

public class BaseHttpMethodTest {
    private HttpServer server;
    private String host;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when building `host`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the body with the path and header it came with; /private answers 401.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean denied = exchange.getRequestURI().getPath().equals("/private");
            // A reply reads like "POST /api/call yes {"a":1}"; a missing header prints as "null".
            byte[] reply = (denied ? "no token" : exchange.getRequestMethod() + " "
                    + exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                    + " " + body).getBytes(StandardCharsets.UTF_8);
            // Passing the reply length sends a fixed content length, so the body must be exactly
            // these bytes.
            exchange.sendResponseHeaders(denied ? 401 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once after each test.
        server.stop(0);
    }

    @Test
    public void postReturnsTheBodyAndAFailingStatusThrowsWhatTheHandlerMakes() throws Throwable {
        MethodPost post = new MethodPost(host, new JSONObject().put("a", 1), "api", "call");
        post.addHeader("X-Test", "yes");
        // The segments "api" and "call" are joined onto the host as `/api/call`.
        assertEquals("POST /api/call yes {\"a\":1}", post.perform(null));

        MethodPost denied = new MethodPost(host, new JSONObject(), "private");
        // The handler is given the status and the reply body, giving "401:no token" here.
        denied.setErrorHandler((code, message) -> new UnauthorizedException(code + ":" + message));
        try {
            denied.perform(null);
            // Reached only if the 401 was not turned into an exception.
            fail();
        } catch (UnauthorizedException e) {
            assertEquals("401:no token", e.getMessage());
        }
    }
}

/*
 * Robolectric test that StateService sends no new "state" poll while one is unanswered, or while
 * the clearEvents call it led to is unanswered. A JDK HttpServer sits between the service and the
 * game server: it forwards each body with the `x-user-id` and `x-sign` headers and records the
 * method once the reply is sent. The main looper is idled only where the test chooses, which
 * controls when the service sees each answer.
 */
package org.talvalio.piratebay.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.LauncherActivity;
import org.talvalio.piratebay.server.GameServer;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class StateServiceTest {
    /** Methods answered by the server, in order. */
    private final List<String> answered = new CopyOnWriteArrayList<>();
    private HttpServer proxy;

    @After
    public void stop() {
        proxy.stop(0);
        Harness.stopServer();
    }

    /** Waits in real time without idling the main looper, so the answers are not delivered yet. */
    private void expect(String method, int count) throws Exception {
        Harness.expectCount(count, () -> Collections.frequency(answered, method));
    }

    @Test
    public void noSecondPollWhileAPollOrItsClearEventsIsPending() throws Exception {
        GameServer server = Harness.startServer(2);
        // The launcher is set up and the test waits until it starts its next activity; the stored
        // `user_id` is then used to find the player.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Harness.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        GameServer.Player player = server.player((String) Storage.load(launcher, "user_id"));
        synchronized (server) {
            // A queued withdrawal event makes the next state reply carry it, which is what
            // triggers clearEvents.
            player.events.add(new JSONObject().fluentPut("id", 4).fluentPut("type", "T_EVENT_WITHDRAWAL"));
        }
        // Passes the calls on to the stand-in and notes each answered method.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Every call goes to the game server's single URL whatever the path; setDoOutput makes
            // it a POST.
            HttpURLConnection call = (HttpURLConnection) new URL(server.url()).openConnection();
            call.setDoOutput(true);
            call.setRequestProperty("x-user-id", ex.getRequestHeaders().getFirst("x-user-id"));
            call.setRequestProperty("x-sign", ex.getRequestHeaders().getFirst("x-sign"));
            call.getOutputStream().write(body);
            byte[] reply = call.getInputStream().readAllBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
            // Recorded only after the reply is written and the exchange closed, from the server's
            // thread. The list is a CopyOnWriteArrayList because the test thread reads it
            // meanwhile.
            answered.add(JSON.parseObject(new String(body)).getString("method"));
        });
        proxy.start();
        // Set before the service is created, so its calls go through the proxy.
        System.setProperty("piratebay.server", "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        StateService service = Robolectric.setupService(StateService.class);

        service.updateActivity();
        service.updateActivity();
        // Two polls were asked for, but only one state call is answered while the first answer
        // waits undelivered.
        expect("state", 1);

        // The state answer brings the event, so clearEvents goes out.
        shadowOf(Looper.getMainLooper()).idle();
        expect("clearEvents", 1);
        service.updateActivity();
        // Still one state call: the pending clearEvents blocks this poll too.
        expect("state", 1);

        // Once clearEvents is answered, polls go out again.
        Harness.waitFor(() -> {
            service.updateActivity();
            return Collections.frequency(answered, "state") >= 2;
        });
        synchronized (server) {
            // An empty event list shows clearEvents reached the server and removed event 4.
            assertTrue(player.events.isEmpty());
        }
    }
}

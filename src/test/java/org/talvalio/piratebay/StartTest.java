/*
 * Drives the app's start-up under Robolectric against a local HTTP server from Harness. It covers
 * three cases: a first launch that ends on the main screen with the player registered and the
 * header filled, a server that is already stopped, and a server that answers one call and then
 * fails. The failure cases check which activity the launcher asks to start next. Each test stops
 * the server afterwards.
 */
package org.talvalio.piratebay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stop() {
        Harness.stopServer();
    }

    @Test
    public void firstStartRegistersAuthorizesAndShowsTheHeader() throws Exception {
        Harness.startServer(2);
        MainActivity main = Harness.startGame().get();

        // The user_id stored during start-up must name a player the server knows, which shows that
        // registration reached it.
        String userId = (String) Storage.load(main, "user_id");
        assertNotNull(Harness.server.player(userId));
        String header = ((TextView) main.findViewById(R.id.header)).getText().toString();
        // The header text is the assertion message, so a failure shows it; the check only needs
        // 100, 200 and 0/100 somewhere in it, not which value sits where.
        assertTrue(header, header.contains("100") && header.contains("200") && header.contains("0/100"));
    }

    @Test
    public void aFailingServerOpensTheErrorScreen() throws Exception {
        // The server is started and stopped at once, so the launcher's requests find nothing
        // listening.
        Harness.startServer(2).stop();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // peek leaves the intent queued so that getNextStartedActivity below can still read it.
        Harness.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        error.findViewById(R.id.btnRestart).performClick();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerLostAfterTheSettingsOpensTheErrorScreenFromRegistrationOrAuth() throws Exception {
        // One pass runs with no saved user and one with a saved user.
        for (String savedUser : new String[] {null, "u1"}) {
            Harness.resetSingletons();
            AtomicInteger calls = new AtomicInteger();
            // Answers the settings' indexer call, then drops every connection.
            HttpServer http = Harness.serve(() -> {
                // getAndIncrement returns 0 only on the first request, so only the first reply
                // succeeds and every later handler call throws.
                if (calls.getAndIncrement() > 0) throw new IllegalStateException("down");
                return "{\"result\":true,\"response\":{\"version\":1,\"basePath\":\"unused/\",\"libPath\":\"lib.json\","
                        + "\"localizationPath\":\"localization.json\",\"currentStoreVersion\":32,\"minStableVersion\":32}}";
            });
            Storage.save(RuntimeEnvironment.getApplication(), "user_id", savedUser);
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Harness.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            // Each pass stops its own server before the next pass starts another.
            http.stop(0);

            assertEquals(ErrorActivity.class.getName(),
                    shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

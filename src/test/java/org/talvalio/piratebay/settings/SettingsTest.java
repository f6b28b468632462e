/*
 * Robolectric tests of Settings.init, whose outcome arrives through the InitCallback. Against the
 * harness server it downloads `lib.json` and `localization.json` into the files directory, but
 * does not download them again when the server's version equals the one saved. Against a fixed
 * indexer reply it fails when `basePath` or `version` is missing, or when the files cannot be
 * fetched. Live Volley NetworkDispatcher threads are counted to check that the download queues
 * end.
 */
package org.talvalio.piratebay.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Harness;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File lib = new File(context.getFilesDir(), "lib.json");
    private final File localization = new File(context.getFilesDir(), "localization.json");

    @After
    public void stop() {
        Harness.stopServer();
    }

    /**
     * Creates the settings instance again, runs init and blocks until onComplete or onFail fires;
     * state updates are ignored. Returns "complete" or "fail".
     */
    private String init() {
        AtomicReference<String> outcome = new AtomicReference<>();
        Settings.initInstance(context);
        Settings.instance().init(new Settings.InitCallback() {
            @Override public void onState(String state) { }
            @Override public void onComplete() { outcome.set("complete"); }
            @Override public void onFail() { outcome.set("fail"); }
        });
        Harness.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    /** The download threads of Volley's queues now alive. */
    private static long networkThreads() {
        // Volley starts four NetworkDispatcher threads per request queue by default, so the count
        // moves in steps of four.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void downloadsTheFilesOnlyWhenTheServersVersionIsHigher() throws Exception {
        Harness.startServer(2);
        long before = networkThreads();
        assertEquals("complete", init());
        assertTrue(lib.exists() && localization.exists());
        // Only the API's own queue of four stays once the downloads end.
        Harness.waitFor(() -> networkThreads() == before + 4);

        // Version 2 is saved as the local one, so the same server version downloads nothing.
        assertTrue(lib.delete() && localization.delete());
        assertEquals("complete", init());
        assertFalse(lib.exists() || localization.exists());
    }

    @Test
    public void failsWhenTheIndexerLacksTheBasePathOrTheVersion() throws Exception {
        // Reset so no settings or server state from an earlier test affects these inits.
        Harness.resetSingletons();
        AtomicReference<String> indexer = new AtomicReference<>();
        // Every request gets this reply, with the field under test spliced into it from `indexer`.
        HttpServer http = Harness.serve(() -> "{\"result\":true,\"response\":{" + indexer.get() + ",\"libPath\":\"lib.json\","
                + "\"localizationPath\":\"localization.json\",\"currentStoreVersion\":32,\"minStableVersion\":32}}");
        String url = System.getProperty("piratebay.server");

        indexer.set("\"version\":2");
        // Version without basePath.
        assertEquals("fail", init());
        indexer.set("\"basePath\":\"" + url + "\"");
        // basePath without version.
        assertEquals("fail", init());

        // A newer version whose files can't be fetched fails too.
        HttpServer gone = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gone.start();
        int port = gone.getAddress().getPort();
        // The server is stopped at once, leaving a port with nothing listening, so the file
        // downloads are refused.
        gone.stop(0);
        indexer.set("\"version\":2,\"basePath\":\"http://127.0.0.1:" + port + "/\"");
        assertEquals("fail", init());
        http.stop(0);
    }
}

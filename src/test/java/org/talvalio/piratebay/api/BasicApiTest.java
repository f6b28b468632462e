/*
 * Feeds getIndexer replies from a local server and records which of the three callbacks ran as a
 * short string. reply is volatile because the server's handler reads it while the test changes it
 * between calls.
 */
package org.talvalio.piratebay.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.api.request.response.GetIndexerResponse;

@RunWith(RobolectricTestRunner.class)
public class BasicApiTest {
    private volatile String reply;
    private HttpServer http;

    @After
    public void stop() {
        http.stop(0);
    }

    private String indexer() {
        AtomicReference<String> outcome = new AtomicReference<>();
        ApiProvider.instance(RuntimeEnvironment.getApplication()).getIndexer(new ApiProvider.GetIndexerCallback() {
            @Override public void onRequestComplete(GetIndexerResponse data) { outcome.set("complete"); }
            @Override public void onDataNotAvailable() { outcome.set("no data"); }
            @Override public void onErrorResponse(String message) { outcome.set("error " + message); }
        });
        // The outcome is polled until one of the callbacks has set it.
        Harness.waitFor(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void unparsableAndFailedRepliesReachTheirCallbacks() throws Exception {
        Harness.resetSingletons();
        http = Harness.serve(() -> reply);

        reply = "<html>Bad gateway</html>";
        // A body that is not JSON goes to onDataNotAvailable, while JSON with result false passes
        // its error message to onErrorResponse.
        assertEquals("no data", indexer());
        reply = "{\"result\":false,\"error\":{\"code\":409,\"message\":\"Try later\"}}";
        assertEquals("error Try later", indexer());
    }
}

/*
 * Checks how DataProvider handles getWithdrawalTransactions against a local server that counts
 * requests. A second call made while the first is in flight is dropped, a cached answer is served
 * for up to 60 seconds, and a failure does not block the next call. The counters and the failure
 * list are thread-safe types because the server and the callbacks may run off the test thread. The
 * cache age is moved by reflection on the provider's private cacheList instead of by waiting.
 */
package org.talvalio.piratebay.data;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.WithdrawalTransactionsResponse;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
    private final AtomicInteger requests = new AtomicInteger();
    private final AtomicInteger answers = new AtomicInteger();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private HttpServer http;

    @After
    public void stop() {
        http.stop(0);
    }

    private final ApiProvider.WithdrawalTransactionsCallback callback = new ApiProvider.WithdrawalTransactionsCallback() {
        @Override public void onRequestComplete(WithdrawalTransactionsResponse response) { answers.incrementAndGet(); }
        @Override public void onDataNotAvailable() { failures.add("no data"); }
        @Override public void onErrorResponse(String message) { failures.add("error " + message); }
    };

    /** Sets the cached withdrawals' timestamp to this many seconds ago. */
    private void cachedSecondsAgo(DataProvider provider, long seconds) throws Exception {
        Field cacheList = DataProvider.class.getDeclaredField("cacheList");
        cacheList.setAccessible(true);
        // cacheList maps a method name to its entry, and cacheTimestamp is held in whole seconds
        // since the epoch.
        Object entry = ((Map<?, ?>) cacheList.get(provider)).get("getWithdrawalTransactions");
        Field timestamp = entry.getClass().getDeclaredField("cacheTimestamp");
        timestamp.setAccessible(true);
        timestamp.setLong(entry, System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void dropsACallInFlightAndServesTheCacheForAMinute() throws Exception {
        Harness.resetSingletons();
        http = Harness.serve(() -> {
            requests.incrementAndGet();
            return "{\"result\":true,\"response\":{\"withdrawalItemList\":[]}}";
        });
        DataProvider provider = DataProvider.getInstance(RuntimeEnvironment.getApplication());

        provider.getWithdrawalTransactions(callback);
        // The second call goes out before the first reply has been awaited, so it is the one
        // expected to be dropped.
        provider.getWithdrawalTransactions(callback);
        Harness.waitFor(() -> answers.get() == 1);
        // The pause and settle give a late second request time to arrive, so the counts below
        // would catch it.
        Thread.sleep(300);
        Harness.settle();
        assertEquals(1, requests.get());
        assertEquals(1, answers.get());

        // A cache hit answers before the call returns.
        cachedSecondsAgo(provider, 60);
        provider.getWithdrawalTransactions(callback);
        // At 60 seconds old the entry is still fresh: the answers rose to 2 while the requests
        // stayed at 1.
        assertEquals(2, answers.get());
        assertEquals(1, requests.get());

        // One second more makes the entry stale, so the call reaches the server and the third
        // answer arrives later.
        cachedSecondsAgo(provider, 61);
        provider.getWithdrawalTransactions(callback);
        Harness.waitFor(() -> answers.get() == 3);
        assertEquals(2, requests.get());
    }

    @Test
    public void failuresReachTheCallerAndLetTheNextCallOut() throws Exception {
        Harness.resetSingletons();
        http = Harness.serve(() -> "{\"result\":false,\"error\":{\"code\":409,\"message\":\"Try later\"}}");
        DataProvider provider = DataProvider.getInstance(RuntimeEnvironment.getApplication());

        provider.getWithdrawalTransactions(callback);
        Harness.waitFor(() -> failures.size() == 1);
        // With the server stopped, the second call fails at the connection and reports no data
        // rather than an error message. That it runs at all shows the failed first call did not
        // leave the method marked in flight.
        http.stop(0);
        provider.getWithdrawalTransactions(callback);
        Harness.waitFor(() -> failures.size() == 2);
        assertEquals(List.of("error Try later", "no data"), failures);
    }
}

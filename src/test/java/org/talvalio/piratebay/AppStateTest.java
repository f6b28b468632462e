/*
 * Tests App's state-poll throttle by counting the requests that reach a local server, which
 * answers every one with a failed result. updateState polls only when enough time has passed since
 * lastUpdateTimestamp or when forced, and reduceStateTimer shortens the wait. Time is moved by
 * pushing lastUpdateTimestamp back rather than by sleeping. Since the polls go over a real socket,
 * expectCount waits for the count in real time.
 */
package org.talvalio.piratebay;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.api.ApiProvider;

/**
 * State polls counted at a server that refuses them all, so no answer touches the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    /**
     * Incremented on the server's thread, so an atomic keeps the test thread's reads current.
     */
    private final AtomicInteger polls = new AtomicInteger();
    private HttpServer http;

    @Before
    public void start() throws Exception {
        Harness.resetSingletons();
        http = Harness.serve(() -> {
            polls.incrementAndGet();
            return "{\"result\":false,\"error\":{\"code\":1,\"message\":\"no\"}}";
        });
        ApiProvider.instance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        http.stop(0);
    }

    private void expectPolls(int count) throws Exception {
        Harness.expectCount(count, polls::get);
    }

    /** Moves the last poll this many seconds into the past. */
    private static void passSeconds(long seconds) throws Exception {
        Field last = App.class.getDeclaredField("lastUpdateTimestamp");
        last.setAccessible(true);
        // Subtracting from the stored timestamp acts like that much time passing: 299 seconds
        // moves it back by 299000 ms.
        last.setLong(null, last.getLong(null) - seconds * 1000);
    }

    @Test
    public void pollsOnceEveryFiveMinutesUnlessForced() throws Exception {
        App.updateState();
        expectPolls(1);
        // At 299 seconds after the first poll, an unforced call does not poll, so the wait is
        // longer than that.
        passSeconds(299);
        App.updateState();
        expectPolls(1);
        // A forced call polls whatever the timer says.
        App.updateState(true);
        expectPolls(2);
        // A further 301 seconds after the forced poll, an explicit false polls again.
        passSeconds(301);
        App.updateState(false);
        expectPolls(3);
    }

    @Test
    public void reduceStateTimerBringsTheNextPollWithin40Seconds() throws Exception {
        App.updateState(true);
        expectPolls(1);
        // Right after a poll: 39 seconds later there is no poll, but at 41 seconds (39 plus 2)
        // there is, so the wait is cut to between 39 and 41 seconds.
        App.reduceStateTimer();
        passSeconds(39);
        App.updateState();
        expectPolls(1);
        passSeconds(2);
        App.updateState();
        expectPolls(2);

        // With 10 s left it leaves the wait as it is.
        passSeconds(290);
        // 290 seconds after the second poll, about 10 seconds of the wait remain. If
        // reduceStateTimer had lengthened that to 40 seconds, 11 more seconds would not give the
        // third poll.
        App.reduceStateTimer();
        passSeconds(11);
        App.updateState();
        expectPolls(3);
    }
}

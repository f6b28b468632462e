/*
 * Tests the survey requests by handing each one a server reply built as a JSON object and then
 * checking the shared singletons it writes to, and by asking each one, once its parameters are
 * added, whether it would be skipped. The requests read and write the same SdkCore, listener
 * registry, rewards handler and version checker, and Robolectric keeps static fields between
 * tests. So before every test, reset clears those singletons and empties the reward store. Reward
 * delivery is posted to the main looper, so the reward test idles that looper before it checks
 * what arrived.
 */
package com.fenlania.internal.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlania.internal.RewardsHandler;
import com.fenlania.internal.SdkCore;
import com.fenlania.internal.SurveyListenerRegistry;
import com.fenlania.internal.VersionChecker;
import com.fenlania.internal.storage.RewardStorage;
import com.fenlania.sdk.TapResearchSurveyListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The survey SDK's requests: what each does with its reply, and when each is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyRequestsTest {
    /**
     * The key RewardStorage.load is read with, to check that the delivered rewards were also
     * saved.
     */
    private static final String REWARDS_KEY = "TR Rewards Key";

    @Before
    public void reset() throws Exception {
        // Sets each class's static "instance" field to null, so the next getInstance builds a
        // fresh object. Without this, player state, the listener, rewards and the disabled flag
        // would carry from one test into the next. Each class must declare a static field with
        // exactly that name, or getDeclaredField throws and every test fails in setup.
        for (Class<?> c : new Class<?>[] {SdkCore.class, SurveyListenerRegistry.class, RewardsHandler.class, VersionChecker.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // RewardStorage keeps saved rewards in a static map. Clearing it drops earlier tests'
        // rewards and leaves the class holding the same map object.
        Field stored = RewardStorage.class.getDeclaredField("stored");
        stored.setAccessible(true);
        ((Map<?, ?>) stored.get(null)).clear();
    }

    /** A server reply holding body under key. */
    private static JSONObject reply(String key, String body) throws Exception {
        // org.json parses leniently, so the tests' unquoted keys and single-quoted strings are
        // accepted. For example reply("versions", "{status: 2}") gives {"versions":{"status":2}}.
        return new JSONObject().put(key, new JSONObject(body));
    }

    /**
     * Only the id and the rewards-disabled flag are set; every other PlayerState field keeps its
     * default.
     */
    private static PlayerState player(int id, boolean rewardsDisabled) {
        PlayerState state = new PlayerState();
        state.playerId = id;
        state.rewardsDisabled = rewardsDisabled;
        return state;
    }

    /**
     * addParams runs first so that shouldSkip judges the request with the parameters it would
     * send. In the clicks test, ids placed in params beforehand also count.
     */
    private static boolean skips(BaseRequest request) {
        request.addParams();
        return request.shouldSkip();
    }

    @Test
    public void loginTellsTheListenerOnAChangeOrWhenForcedAndReplacesThePlayerState() throws Exception {
        // Records each callback in order, so the test checks both which one fired and how many
        // times.
        List<String> heard = new ArrayList<>();
        SurveyListenerRegistry.getInstance().listener = new TapResearchSurveyListener() {
            @Override
            public void onSurveyAvailable() {
                heard.add("available");
            }

            @Override
            public void onSurveyNotAvailable() {
                heard.add("not available");
            }
        };
        // The first login has no earlier availability, so survey_available true is heard as
        // "available". The state's player id, 7, comes from the reply's id.
        new LoginRequest().onResponse(reply("device_players", "{id: 7, survey_available: true}"));
        assertEquals(List.of("available"), heard);
        assertEquals(7, SdkCore.getInstance().getPlayerState().playerId);

        // Same availability: not told, but the state is replaced all the same.
        new LoginRequest().onResponse(reply("device_players", "{id: 8, survey_available: true}"));
        // The id still changes from 7 to 8 here, though the listener stays silent.
        assertEquals(1, heard.size());
        assertEquals(8, SdkCore.getInstance().getPlayerState().playerId);

        // forceNotify makes the listener hear an unchanged availability again.
        LoginRequest forced = new LoginRequest();
        forced.forceNotify = true;
        forced.onResponse(reply("device_players", "{id: 8, survey_available: true}"));
        assertEquals(List.of("available", "available"), heard);

        // A reply without survey_available reads as false. The change from true calls
        // onSurveyNotAvailable and leaves surveyAvailable false in the stored state.
        new LoginRequest().onResponse(reply("device_players", "{id: 8}"));
        assertEquals(List.of("available", "available", "not available"), heard);
        assertFalse(SdkCore.getInstance().getPlayerState().surveyAvailable);
    }

    @Test
    public void rewardsSkipAMalformedOneAndGoToTheHandlerOnTheMainLooperAndToStorage() throws Exception {
        // The middle reward has no amount, so only a and c are delivered, in reply order.
        new RewardsRequest().onResponse(reply("campaign_completes",
                "{rewards: [{id: 'a', amount: 5}, {id: 'b'}, {id: 'c', amount: 2}]}"));
        // Still empty before the looper idles, which shows the delivery is posted rather than run
        // inline.
        assertTrue(RewardsHandler.getInstance().getLastRewards().isEmpty()); // posted, not run yet
        shadowOf(Looper.getMainLooper()).idle();
        String delivered = "[Reward{id=a, amount=5}, Reward{id=c, amount=2}]";
        assertEquals(delivered, RewardsHandler.getInstance().getLastRewards().toString());
        // Storage holds the same two rewards as the handler.
        assertEquals(delivered, RewardStorage.load(REWARDS_KEY).toString());

        // None parses: the handler hears nothing and the saved rewards stay.
        new RewardsRequest().onResponse(reply("campaign_completes", "{rewards: [{amount: 1}]}"));
        // Idles so that any posted delivery would have run before the test checks that nothing
        // changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(delivered, RewardsHandler.getInstance().getLastRewards().toString());
        assertEquals(delivered, RewardStorage.load(REWARDS_KEY).toString());
    }

    @Test
    public void onlyUpdateNowDisablesTheSdk() throws Exception {
        // Statuses 0 and 1 both leave the checker enabled.
        for (int status = 0; status < 2; status++) {
            new VersionsRequest().onResponse(reply("versions", "{status: " + status + "}"));
            assertFalse(VersionChecker.getInstance().isDisabled());
        }
        // A code this SDK does not know is left alone.
        new VersionsRequest().onResponse(reply("versions", "{status: 3}"));
        assertFalse(VersionChecker.getInstance().isDisabled());
        // Of the statuses 0 to 3 tried here, 2 is the one that disables.
        new VersionsRequest().onResponse(reply("versions", "{status: 2}"));
        assertTrue(VersionChecker.getInstance().isDisabled());
    }

    @Test
    public void sessionsAndImpressionsReplaceTheCurrentOnes() throws Exception {
        // Each request reads its own key: app_sessions sets the session to id 5, and
        // app_impressions sets the impression to id 6.
        new SessionsRequest().onResponse(reply("app_sessions", "{id: 5}"));
        new ImpressionsRequest().onResponse(reply("app_impressions", "{id: 6}"));
        assertEquals(5, SdkCore.getInstance().getSession().id);
        assertEquals(6, SdkCore.getInstance().getImpression().id);

        // A reply without the request's own key leaves both as they are.
        new SessionsRequest().onResponse(reply("app_impressions", "{id: 9}"));
        // With the keys swapped, each request finds nothing of its own, so the ids stay 5 and 6.
        new ImpressionsRequest().onResponse(reply("app_sessions", "{id: 9}"));
        assertEquals(5, SdkCore.getInstance().getSession().id);
        assertEquals(6, SdkCore.getInstance().getImpression().id);
    }

    @Test
    public void clicksNeedAPlayerAndASessionFromParamsOrState() throws Exception {
        // With player 7 but no session, clicks are skipped. They pass once session 5 is set, and
        // are skipped again when the state holds a new PlayerState with no id set.
        SdkCore core = SdkCore.getInstance();
        core.setPlayerState(player(7, false));
        assertTrue(skips(new ClicksRequest()));
        core.setSession(new SessionEvent(new JSONObject("{id: 5}")));
        assertFalse(skips(new ClicksRequest()));
        core.setPlayerState(new PlayerState());
        assertTrue(skips(new ClicksRequest()));

        // With an empty session and a fresh player in state, ids put straight into params (player
        // 7, session 5) are enough for the clicks request to pass.
        core.setSession(new SessionEvent());
        ClicksRequest passed = new ClicksRequest();
        passed.params.put("device_player_id", 7);
        passed.params.put("app_session_id", 5);
        assertFalse(skips(passed));
    }

    @Test
    public void requestsWaitForWhatTheyNeed() {
        // With no player state or device identifier set, all four requests are skipped.
        SdkCore core = SdkCore.getInstance();
        assertTrue(skips(new ImpressionsRequest()));
        assertTrue(skips(new SessionsRequest()));
        assertTrue(skips(new RewardsRequest()));
        assertTrue(skips(new LoginRequest()));

        // A player and a device identifier together let all four through; the test does not
        // separate which of the two each request needs.
        core.setPlayerState(player(7, false));
        core.setDeviceIdentifier("device-1");
        assertFalse(skips(new ImpressionsRequest()));
        assertFalse(skips(new SessionsRequest()));
        assertFalse(skips(new RewardsRequest()));
        assertFalse(skips(new LoginRequest()));

        // Rewards alone also check rewardsDisabled: the same player with that flag true skips only
        // the rewards request here.
        core.setPlayerState(player(7, true));
        assertTrue(skips(new RewardsRequest()));
    }
}

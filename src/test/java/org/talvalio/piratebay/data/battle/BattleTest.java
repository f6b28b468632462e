/*
 * Builds battle objects from response models and checks two edge cases. Pirate ids missing from a
 * target count as zero. The fight result reads as a win only for an exact, case-sensitive "win".
 */
package org.talvalio.piratebay.data.battle;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talvalio.piratebay.App;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.api.request.response.FightResponse;
import org.talvalio.piratebay.api.request.response.user.ResponsePirate;
import org.talvalio.piratebay.api.request.response.user.Target;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    @Before
    public void reset() throws Exception {
        Harness.resetSingletons();
    }

    @Test
    public void aTargetWithoutSomePiratesHasNoneOfThem() {
        ResponsePirate gunners = new ResponsePirate();
        gunners.setId(3);
        gunners.setAmount(2);
        Target target = new Target();
        target.setPirates(Collections.singletonList(gunners));

        BattleTarget battleTarget = BattleTarget.createFromResponse(target);
        // Ids 1 and 5 are absent from the target's list and read as 0; only id 3 reports its
        // amount of 2.
        assertEquals(0, battleTarget.getPirateAmount(1));
        assertEquals(2, battleTarget.getPirateAmount(3));
        assertEquals(0, battleTarget.getPirateAmount(5));
    }

    private static String resultText(String result) {
        FightResponse response = new FightResponse();
        response.setResult(result);
        // The text comes through App.t, so the test compares against the same translations rather
        // than fixed strings.
        return BattleResult.createFromResponse(response).getResultString();
    }

    @Test
    public void onlyAnExactWinReadsAsAWin() {
        assertEquals(App.t("T_FIGHT_RESULT_WIN"), resultText("win"));
        // "Win" with a capital letter gets the lose text, the same as any value other than "win".
        assertEquals(App.t("T_FIGHT_RESULT_LOSE"), resultText("Win"));
        assertEquals(App.t("T_FIGHT_RESULT_LOSE"), resultText("lose"));
    }
}

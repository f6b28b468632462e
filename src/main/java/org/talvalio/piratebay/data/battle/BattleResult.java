/*
 * Wraps one fight response and formats its loot, experience, the damage on each side and the win
 * or lose outcome as strings for display; every getter reads the stored response, so
 * createFromResponse must be given a non-null response before any getter is used.
 */
package org.talvalio.piratebay.data.battle;

import java.util.HashMap;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.api.request.response.FightResponse;

/**
 * Wraps one fight response and turns its numbers into display strings; instances come only from
 * createFromResponse.
 */
public class BattleResult {
    private FightResponse response;

    HashMap<Integer, Integer> amounts = new HashMap<Integer, Integer>();


    private BattleResult() {

    }


    public static BattleResult createFromResponse(FightResponse response) {
        BattleResult battleResult = new BattleResult();
        battleResult.response = response;
        return battleResult;
    }

    public FightResponse response() {
        return this.response;
    }


    public String getFoodAsString() {
        return Integer.toString(response().getLoot());
    }


    public String getExperienceAsString() {
        return Integer.toString(response().getExperience());
    }

    public String getAttackerDamage() {
        return Integer.toString(response().getDamages().getAttacker());
    }

    public String getDefenderDamage() {
        return Integer.toString(response().getDamages().getDefender());
    }

    /**
     * Only an exact, case-sensitive "win" picks the win text; any other result, such as "Win" or
     * "lose", gets the lose text.
     */
    public String getResultString() {
        String code = "win".compareTo(response().getResult()) == 0 ? "T_FIGHT_RESULT_WIN" : "T_FIGHT_RESULT_LOSE";
        return App.t(code);
    }
}

/*
 * Wraps a search target, copying its pirate counts into an id-to-amount map when it is created and
 * exposing those counts and the target's food.
 */
package org.talvalio.piratebay.data.battle;

import java.util.HashMap;

import org.talvalio.piratebay.api.request.response.user.ResponsePirate;
import org.talvalio.piratebay.api.request.response.user.Target;

public class BattleTarget {

    private Target target;

    HashMap<Integer, Integer> amounts = new HashMap<Integer, Integer>();


    BattleTarget() {

    }


    public static BattleTarget createFromResponse(Target target) {
        BattleTarget battleTarget = new BattleTarget();
        battleTarget.target = target;
        battleTarget.hashPirates();

        return battleTarget;
    }


    /**
     * Seeds ids 1 to 5 with 0 first, so a type missing from the response reads as zero; response
     * entries then overwrite these, and a later duplicate id wins.
     */
    private void hashPirates() {
        for (int i = 1; i <= 5; i++) {
            amounts.put(i, 0);
        }
        for (ResponsePirate pirate : target.getPirates()) {
            amounts.put(pirate.getId(), pirate.getAmount());
        }


    }


    public int getPirateAmount(int pirateId) {
        return amounts.get(pirateId);
    }


    public String getAvailableFood() {
        return Integer.toString(target.getFood());
    }
}

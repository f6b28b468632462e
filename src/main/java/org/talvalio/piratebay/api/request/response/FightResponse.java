/*
 * The server's reply to a fight, as a bean filled through its setters: the outcome, the food
 * looted, experience gained, the damage on each side and the user's state.
 */
package org.talvalio.piratebay.api.request.response;

import org.talvalio.piratebay.api.request.response.user.UserInfo;

/**
 * Payload of the fight reply. result is "win" for a won fight; loot is the food taken and
 * experience the experience gained.
 */
public class FightResponse implements IResponse {
    private String result;
    /**
     * loot and experience are primitives, so a reply that leaves them out reads as 0 rather than
     * null.
     */
    private int loot;
    private int experience;
    /**
     * Stays null when the reply has no damages object.
     */
    private Damages damages;
    /**
     * The user's full state as sent with this reply.
     */
    private UserInfo userInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getLoot() {
        return loot;
    }

    public void setLoot(int loot) {
        this.loot = loot;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public Damages getDamages() {
        return damages;
    }

    public void setDamages(Damages damages) {
        this.damages = damages;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Damage on the attacker's and the defender's side; both are primitives and read 0 when
     * absent.
     */
    public static class Damages {
        private int attacker;
        private int defender;

        public int getAttacker() {
            return attacker;
        }

        public void setAttacker(int attacker) {
            this.attacker = attacker;
        }

        public int getDefender() {
            return defender;
        }

        public void setDefender(int defender) {
            this.defender = defender;
        }
    }
}

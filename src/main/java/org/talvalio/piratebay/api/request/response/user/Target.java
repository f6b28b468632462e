/*
 * Rival data from a target search: its id, level, food and the pirates it owns.
 */
package org.talvalio.piratebay.api.request.response.user;

import java.util.List;

/**
 * A rival found for a battle.
 */
public class Target {
    /**
     * Text here, unlike the numeric library id in ResponsePirate.
     */
    private String id;
    private int level;
    private int food;
    /**
     * Each entry gives the count of one library pirate, the same shape as the user's own pirates.
     */
    private List<ResponsePirate> pirates;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public List<ResponsePirate> getPirates() {
        return pirates;
    }

    public void setPirates(List<ResponsePirate> pirates) {
        this.pirates = pirates;
    }
}

/*
 * Keeps a user's pirates, rebuilt from a server pirate list against the library of pirate types in
 * Settings, and uses them for total production and for hire checks against the owner's food.
 * updatePirates must run before canHirePirate or takeHireCost can find any id; until then both see
 * an empty map and do nothing or return false.
 */
package org.talvalio.piratebay.data.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talvalio.piratebay.api.request.response.user.ResponsePirate;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.data.manager.pirates.Pirate;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.settings.lib.Library;

public class PiratesManager {


    private Map<Integer, Pirate> pirates = new HashMap<Integer, Pirate>();

    private ArrayList<Pirate> pirateList = new ArrayList<Pirate>();

    private User owner;

    public PiratesManager(User user) {
        owner = user;
    }

    protected User user() {
        return owner;
    }

    public String getSpeedAsString() {

        return Integer.toString(getFullProcessingSpeed());
    }

    /**
     * Sums production per hour times amount over the list; for example, types making 10 and 25 per
     * hour, held 3 and 2 times, give 30 + 50 = 80.
     */
    public int getFullProcessingSpeed() {
        int speed = 0;
        for (Pirate p : pirateList) {
            speed += p.getLibPirate().getProductionPerHour() * p.getAmount();
        }
        return speed;
    }


    public void updatePirates(List<ResponsePirate> responsePirates) {
        // recreate pirates list
        pirateList = new ArrayList<Pirate>();

        HashMap<Integer, Integer> amounts = new HashMap<Integer, Integer>();

        for (ResponsePirate responsePirate : responsePirates) {
            amounts.put(responsePirate.getId(), responsePirate.getAmount());
        }

        Settings settings = Settings.instance();
        if (settings != null && settings.getLibrary() != null) {
            for (Library.LibPirate libPirate : Settings.instance().getLibrary().getPirates()) {
                // Every library type gets an entry, with 0 when the response lacks its id;
                // response ids that are not in the library are dropped.
                Integer amount = amounts.get(libPirate.getId());
                if (amount == null) amount = 0;
                Pirate p = Pirate.create(libPirate, amount);
                pirates.put(libPirate.getId(), p);
                pirateList.add(p);
            }
        }
    }

    /**
     * Deducts without checking the balance; canHirePirate is the check, and an unknown id leaves
     * food unchanged.
     */
    public void takeHireCost(int pirateId) {
        Pirate pirate = pirates.get(pirateId);
        if (pirate != null) {
            user().setFood(user().getFood() - pirate.getLibPirate().getPrice());
        }
    }


    public boolean canHirePirate(int pirateId) {
        Pirate pirate = pirates.get(pirateId);
        if (pirate != null) {
            return user().getFood() >= pirate.getLibPirate().getPrice();
        }
        return false;
    }

    void hire(int pirateId) {

    }

    public ArrayList<Pirate> getPirateList() {
        return pirateList;
    }
}

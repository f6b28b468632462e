/*
 * Pairs a library pirate type with the count the user holds; create builds one and logs the amount
 * at debug level, and setAmount lets the count change later while the type stays fixed.
 */
package org.talvalio.piratebay.data.manager.pirates;

import android.util.Log;

import org.talvalio.piratebay.settings.lib.Library;

public class Pirate {
    private int id;

    private int amount;

    private Library.LibPirate libPirate;

    Pirate() {

    }

    public static Pirate create(Library.LibPirate lPirate, int amount) {
        Pirate pirate = new Pirate();
        pirate.libPirate = lPirate;
        Log.d("pirate", "create amount " + amount);
        pirate.amount = amount;

        return pirate;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Library.LibPirate getLibPirate() {
        return this.libPirate;
    }

    public int getAmount() {
        return amount;
    }

    public int getId() {
        return id;
    }
}

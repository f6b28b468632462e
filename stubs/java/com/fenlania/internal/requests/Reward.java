// Stand-in of the survey (TapResearch) SDK's Reward: written for this project because the survey
// SDK can't be had here. A reward without an "id" or an integer "amount" is refused with a
// JSONException.
package com.fenlania.internal.requests;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward {
    public final String id;
    public final int amount;

    public Reward(JSONObject json) throws JSONException {
        id = json.getString("id");
        amount = json.getInt("amount");
    }

    @Override
    public String toString() {
        return "Reward{id=" + id + ", amount=" + amount + "}";
    }
}

// Stand-in of the survey (TapResearch) SDK's PlayerState: written for this project because the
// survey SDK can't be had here. Read from the "device_players" reply; missing keys keep defaults.
package com.fenlania.internal.requests;

import org.json.JSONObject;

public class PlayerState {
    public int playerId;
    public boolean surveyAvailable;
    public boolean rewardsDisabled;

    public PlayerState() {
    }

    public PlayerState(JSONObject json) {
        if (json != null) {
            playerId = json.optInt("id");
            surveyAvailable = json.optBoolean("survey_available");
            rewardsDisabled = json.optBoolean("rewards_disabled");
        }
    }
}

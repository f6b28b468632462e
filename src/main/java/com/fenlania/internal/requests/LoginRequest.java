package com.fenlania.internal.requests;

import com.fenlania.internal.SdkCore;
import com.fenlania.internal.SurveyListenerRegistry;
import com.fenlania.sdk.TapResearchSurveyListener;

import org.json.JSONObject;

/**
 * Posts the device player and replaces the player state. It reports survey availability to the
 * registered listener.
 */
public class LoginRequest extends BaseRequest {

    // Attributes
    public boolean forceNotify;

    // Constructor
    public LoginRequest() {
        String playerName = SdkCore.getInstance().getPlayerName();
        // Carries the player name when one is set, as "Login " plus the name.
        name     = playerName == null? "Login" : "Login " + playerName;
        endpoint = "postPlayers";
        key      = "device_players";

        // By default the listener hears only about changes in availability.
        forceNotify = false;
    }

    @Override
    public void onResponse(JSONObject resp) {
        super.onResponse(resp); // parse resp and set response

        if (response != null) {
            // Update survey listeners as appropriate
            TapResearchSurveyListener   listener = SurveyListenerRegistry.getInstance().listener;
            PlayerState                 oldState = SdkCore.getInstance().getPlayerState();
            PlayerState                 newState = new PlayerState(response);

            // Only notify if there is change Or forced active
            if (forceNotify || oldState.surveyAvailable != newState.surveyAvailable) {
                if (newState.surveyAvailable) {
                    listener.onSurveyAvailable();
                }
                else {
                    listener.onSurveyNotAvailable();
                }
            }

            // Update state
            SdkCore.getInstance().setPlayerState(newState);
        }
    }

    // BaseRequest override
    @Override
    public void addParams() {
        addPlayerParams();

        String deviceIdentifier = SdkCore.getInstance().getDeviceIdentifier();
        params.put("device_identifier", deviceIdentifier); // value shouldn't be null at this point
    }

    // BaseRequest override
    @Override
    public boolean shouldSkip() {
        return SdkCore.getInstance().getDeviceIdentifier() == null; // skip request if the device identifier isn't available yet
    }
}

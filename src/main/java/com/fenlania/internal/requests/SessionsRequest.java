/*
 * Starts a session by posting device, app and extra parameters and then sending a session event.
 * The response is stored as the current SessionEvent in the SDK core, and ClicksRequest checks its
 * id before it sends.
 */
package com.fenlania.internal.requests;

import com.fenlania.internal.SdkCore;

import org.json.JSONObject;

public class SessionsRequest extends BaseRequest {

    // Constructor
    public SessionsRequest() {
        name     = "Sessions";
        endpoint = "postAppSessions";
        key      = "app_sessions";
    }

    // BaseRequest override
    @Override
    public void execute() {
        sendRequest();
        sendSessionEvent();
    }

    // BaseRequest override
    @Override
    public void onResponse(JSONObject resp) {
        super.onResponse(resp); // parse resp and set response

        if (response != null) {
            SessionEvent event = new SessionEvent(response);
            SdkCore.getInstance().setSession(event);
        }
    }

    // BaseRequest override
    @Override
    public void addParams() {
        addDeviceParams();
        addAppParams();
        addExtraParams();
    }

    // BaseRequest override
    @Override
    public boolean shouldSkip() {
        // Needs only a known player, given either as a parameter or as a nonzero player id.
        return (params.get("device_player_id") == null && SdkCore.getInstance().getPlayerState().playerId == 0);
    }
}

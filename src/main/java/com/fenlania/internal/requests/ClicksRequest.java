/*
 * Builds a request that posts device and session parameters through the inherited send path, with
 * no response handling of its own.
 */
package com.fenlania.internal.requests;

import com.fenlania.internal.SdkCore;

public class ClicksRequest extends BaseRequest {

    // Constructor
    public ClicksRequest() {
        name     = "Clicks";
        endpoint = "postAppSessionOffers";
        key      = "app_session_offers";
    }

    // BaseRequest override
    @Override
    public void execute() {
        sendRequest();
    }

    // BaseRequest override
    @Override
    public void addParams() {
        addDeviceParams();
        addSessionParams();
    }

    // BaseRequest override
    @Override
    public boolean shouldSkip() {
        // Skips when either the player id or the session id is missing both from params and from
        // shared state, where 0 means unknown.
        return ((params.get("device_player_id") == null && SdkCore.getInstance().getPlayerState().playerId == 0)
                || (params.get("app_session_id")  == null && SdkCore.getInstance().getSession().id == 0));
    }
}

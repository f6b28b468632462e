/*
 * Posts device, session, app and extra parameters, and turns a parsed response into an impression
 * event stored in the SDK core, so later code reads the latest impression from there.
 */
package com.fenlania.internal.requests;

import com.fenlania.internal.SdkCore;

import org.json.JSONObject;

public class ImpressionsRequest extends BaseRequest {

    // Constructor
    public ImpressionsRequest() {
        name     = "Impressions";
        endpoint = "postAppImpressions";
        key      = "app_impressions";
    }

    // BaseRequest override
    @Override
    public void execute() {
        sendRequest();
    }

    // BaseRequest override
    @Override
    public void onResponse(JSONObject resp) {
        super.onResponse(resp); // parse resp and set response

        // A null response leaves the stored impression unchanged.
        if (response != null) {
            ImpressionEvent event = new ImpressionEvent(response);
            SdkCore.getInstance().setImpression(event);
        }
    }

    // BaseRequest override
    @Override
    public void addParams() {
        addDeviceParams();
        addSessionParams();
        addAppParams();
        addExtraParams();
    }

    // BaseRequest override
    @Override
    public boolean shouldSkip() {
        // Only a known player is required here, and a missing session does not skip it.
        return (params.get("device_player_id") == null && SdkCore.getInstance().getPlayerState().playerId == 0);
    }
}

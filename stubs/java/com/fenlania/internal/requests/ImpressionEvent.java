// Stand-in of the survey (TapResearch) SDK's ImpressionEvent: written for this project because the
// survey SDK can't be had here.
package com.fenlania.internal.requests;

import org.json.JSONObject;

public class ImpressionEvent {
    public int id;

    public ImpressionEvent(JSONObject json) {
        if (json != null) {
            id = json.optInt("id");
        }
    }
}

// Stand-in of the survey (TapResearch) SDK's SessionEvent: written for this project because the
// survey SDK can't be had here. An id of 0 means no session yet.
package com.fenlania.internal.requests;

import org.json.JSONObject;

public class SessionEvent {
    public int id;

    public SessionEvent() {
    }

    public SessionEvent(JSONObject json) {
        if (json != null) {
            id = json.optInt("id");
        }
    }
}

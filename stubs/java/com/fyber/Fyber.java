// Stand-in of the Fyber SDK's Fyber entry point: written for this project because the Fyber SDK
// can't be had here. start() keeps the user id the requesters put into the intents they return.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
    private static final String TAG = "Fyber";

    private static volatile boolean started;
    private static volatile String startedUserId;

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber start() {
        startedUserId = userId;
        started = true;
        Log.d(TAG, "started app " + appId + " for user " + userId);
        return this;
    }

    /** Whether start() has run. */
    public static boolean isStarted() {
        return started;
    }

    /** The user id given to the last start(). */
    public static String getUserId() {
        return startedUserId;
    }
}

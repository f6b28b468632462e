// Stand-in of the AdGate Media SDK's AdGateMedia: written for this project because the AdGate
// Media SDK can't be had here. showOfferWall starts an intent of its own action carrying the wall
// id, the user id and the sub ids.
package com.adgatemedia.sdk.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class AdGateMedia {
    public static final String ACTION_OFFER_WALL = "com.adgatemedia.sdk.OFFER_WALL";
    public static final String EXTRA_WALL_ID = "wall_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SUBIDS = "subids";

    private static AdGateMedia instance;

    private AdGateMedia() {
    }

    public static synchronized AdGateMedia getInstance() {
        if (instance == null) {
            instance = new AdGateMedia();
        }
        return instance;
    }

    public void showOfferWall(Context context, String wallId, String userId, HashMap<String, String> subids) {
        Intent intent = new Intent(ACTION_OFFER_WALL);
        intent.putExtra(EXTRA_WALL_ID, wallId);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_SUBIDS, subids == null ? new HashMap<String, String>() : new HashMap<>(subids));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

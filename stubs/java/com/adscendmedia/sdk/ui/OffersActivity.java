// Stand-in of the AdscendMedia SDK's OffersActivity: written for this project because the
// AdscendMedia SDK can't be had here. A plain class that only builds the offer wall intent.
package com.adscendmedia.sdk.ui;

import android.content.Context;
import android.content.Intent;

public class OffersActivity {
    public static final String ACTION_OFFER_WALL = "com.adscendmedia.sdk.OFFER_WALL";
    public static final String EXTRA_PUBLISHER_ID = "publisher_id";
    public static final String EXTRA_ADWALL_ID = "adwall_id";
    public static final String EXTRA_USER_ID = "user_id";

    private OffersActivity() {
    }

    public static Intent getIntentForOfferWall(Context context, String publisherId, String adwallId, String userId) {
        Intent intent = new Intent(ACTION_OFFER_WALL);
        intent.putExtra(EXTRA_PUBLISHER_ID, publisherId);
        intent.putExtra(EXTRA_ADWALL_ID, adwallId);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }
}

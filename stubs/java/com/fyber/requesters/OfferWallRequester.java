// Stand-in of the Fyber SDK's OfferWallRequester: written for this project because the Fyber SDK
// can't be had here. Answers with an intent of action "com.fyber.OFFER_WALL".
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends Requester {
    public static final String ACTION = "com.fyber.OFFER_WALL";

    private OfferWallRequester(RequestCallback callback) {
        super(callback, AdFormat.OFFER_WALL, ACTION);
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }
}

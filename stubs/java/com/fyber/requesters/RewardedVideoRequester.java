// Stand-in of the Fyber SDK's RewardedVideoRequester: written for this project because the Fyber
// SDK can't be had here. Answers with an intent of action "com.fyber.REWARDED_VIDEO".
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester {
    public static final String ACTION = "com.fyber.REWARDED_VIDEO";

    private RewardedVideoRequester(RequestCallback callback) {
        super(callback, AdFormat.REWARDED_VIDEO, ACTION);
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }
}

// Stand-in of the Fyber SDK's requester base: written for this project because the Fyber SDK
// can't be had here. A request answers its callback on the main looper with an intent whose action
// names the ad format and which carries the started user id.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

abstract class Requester {
    static final String EXTRA_USER_ID = "user_id";

    private final RequestCallback callback;
    private final AdFormat format;
    private final String action;

    Requester(RequestCallback callback, AdFormat format, String action) {
        this.callback = callback;
        this.format = format;
        this.action = action;
    }

    public void request(Context context) {
        final boolean started = Fyber.isStarted();
        final String userId = Fyber.getUserId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    callback.onRequestError(new RequestError("Fyber was not started before requesting " + format));
                    return;
                }
                Intent intent = new Intent(action);
                intent.putExtra(EXTRA_USER_ID, userId);
                callback.onAdAvailable(intent);
            }
        });
    }
}

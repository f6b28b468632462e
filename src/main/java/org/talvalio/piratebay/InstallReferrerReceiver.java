/*
 * When a referrer broadcast arrives, sends the intent's "referrer" extra to the server as a stat
 * named "referrer" through the shared ApiProvider. All three callbacks are empty, so the reply and
 * any error are dropped.
 */
package org.talvalio.piratebay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.StatResponse;

/**
 * Passes the install referrer to the server as a stat; ApiProvider holds it until auth completes.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra returns null when the extra is absent; the null is passed on as it is.
        String referrer = intent.getStringExtra("referrer");
        ApiProvider.instance(context.getApplicationContext()).stat("referrer", referrer, new ApiProvider.StatCallback() {
            @Override
            public void onRequestComplete(StatResponse data) {
            }

            @Override
            public void onDataNotAvailable() {
            }

            @Override
            public void onErrorResponse(String message) {
            }
        });
    }
}

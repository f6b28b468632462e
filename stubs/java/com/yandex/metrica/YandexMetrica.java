// Stand-in of the Yandex AppMetrica SDK's YandexMetrica: written for this project because the
// AppMetrica SDK can't be had here. It sends no analytics; it keeps the activated context and
// registers referrer receivers on it for the install-referrer broadcast.
package com.yandex.metrica;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class YandexMetrica {
    private static final String TAG = "YandexMetrica";
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static volatile Context context;

    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
        YandexMetrica.context = context;
        Log.d(TAG, "activated");
    }

    public static void enableActivityAutoTracking(Application application) {
        // Nothing is tracked by this stand-in.
    }

    public static void registerReferrerBroadcastReceivers(BroadcastReceiver... receivers) {
        Context ctx = context;
        if (ctx == null) {
            Log.w(TAG, "registerReferrerBroadcastReceivers called before activate");
            return;
        }
        for (BroadcastReceiver receiver : receivers) {
            IntentFilter filter = new IntentFilter(ACTION_INSTALL_REFERRER);
            // The referrer broadcast comes from another app, so on API 33+ the receiver is exported.
            if (Build.VERSION.SDK_INT >= 33) {
                ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                ctx.registerReceiver(receiver, filter);
            }
        }
    }
}

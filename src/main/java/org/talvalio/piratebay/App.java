/*
 * Application subclass that holds process-wide static state. At startup it installs multidex and
 * sets up metrics and push. It throttles polling of server state, tracks whether an activity is
 * visible, and looks up localized strings. A poll runs at most once per timer window unless
 * forced, hands new events to User, then asks the server to clear events up to the highest id
 * seen. reduceStateTimer shortens the remaining wait by moving the last-update timestamp back.
 */
package org.talvalio.piratebay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.push.YandexMetricaPush;

import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.ClearEventsResponse;
import org.talvalio.piratebay.api.request.response.StateResponse;
import org.talvalio.piratebay.api.request.response.state.Event;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.settings.Localization;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.utils.UpdateState;

public class App extends Application {
    private static final String LOG_TAG = "app";

    /**
     * Set by activityResumed and cleared by activityPaused; it starts false.
     */
    private static boolean activityVisible;

    /**
     * Wall-clock time of the last started poll; with 0, the first call always runs.
     */
    private static long lastUpdateTimestamp = 0;
    /**
     * Minimum gap between non-forced polls, in milliseconds: 300000 is five minutes.
     */
    private static long UPDATE_STATE_TIMER = 300000; //default

    private static UpdateState updateState = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed here, before onCreate, so that classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String API_key = "YOUR_APPMETRICA_API_KEY";
        YandexMetrica.activate(getApplicationContext(), API_key);
        YandexMetrica.enableActivityAutoTracking(this);
        YandexMetricaPush.init(getApplicationContext());

        Log.d("installRef", "add");
        YandexMetrica.registerReferrerBroadcastReceivers(new InstallReferrerReceiver());
    }

    public static void openErrorActivity(Activity activity) {
        Intent intent = new Intent(activity, ErrorActivity.class);
        // CLEAR_TOP removes activities above an existing ErrorActivity, and finish() closes the
        // caller so that back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void restartApplication(final Activity activity) {
        Intent i = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName() );
        // CLEAR_TOP drops activities above an existing launcher activity; the calling activity is
        // not finished here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    public static void updateState(boolean isForce) {
        Log.d(LOG_TAG, "tryUpdateState");
        long timeToUpdateState = UPDATE_STATE_TIMER;
        long passedTime = (System.currentTimeMillis() - lastUpdateTimestamp);
        // Example: 120000 ms after the last poll, a non-forced call has 180000 ms of cooldown left
        // and returns without moving the timestamp.
        if ((passedTime < timeToUpdateState) && !isForce){
            long cooldown = timeToUpdateState - passedTime;
            Log.d(LOG_TAG, "tryUpdateState: cooldown(ms)=" + cooldown);
            return;
        }
        else {
            // The timestamp is set before the request, so an attempt with a null API instance
            // still starts a new cooldown.
            lastUpdateTimestamp = System.currentTimeMillis();
        }
        Log.d(LOG_TAG, "tryUpdateState: start");
        ApiProvider apiInstance = ApiProvider.getInstance();
        if (apiInstance == null) {
            Log.d(LOG_TAG, "api instance is null");
        }
        else {
            apiInstance.state(new ApiProvider.StateCallback() {
                @Override
                public void onRequestComplete(final StateResponse response) {
                    // When the response has no events, nothing is passed on and nothing is
                    // cleared.
                    if (response.getEvents().size() > 0) {
                        int eventMaxId = 0;
                        for (Event event : response.getEvents()) {
                            Log.d(LOG_TAG, "event: " + event.getType());
                            // Tracks the highest event id so that one clear call covers every
                            // event received; ids 4, 9 and 7 clear up to 9.
                            eventMaxId = Math.max(eventMaxId, event.getId());
                        }
                        // Events reach User before the clear request is sent.
                        User.getInstance().newEvents(response.getEvents());
                        Log.d(LOG_TAG, "eventMaxId: " + eventMaxId);
                        if (eventMaxId > 0) {
                            ApiProvider api = ApiProvider.getInstance();
                            api.clearEvents(eventMaxId, new ApiProvider.ClearEventsCallback() {
                                @Override
                                public void onRequestComplete(ClearEventsResponse response) {
                                    response.getResult();
                                    Log.d(LOG_TAG, "eventsCleared");
                                }

                                @Override
                                public void onErrorResponse(String message) {
                                }

                                @Override
                                public void onDataNotAvailable() {
                                }

                            });
                        }
                    }
                }

                @Override
                public void onErrorResponse(String message) {
                }

                @Override
                public void onDataNotAvailable() {
                }

            });
        }
    }
    /**
     * Caps the remaining cooldown at 40 seconds by shifting lastUpdateTimestamp back. Example: 100
     * s after a poll, 200 s remain, so the timestamp moves back 160 s and the next non-forced poll
     * may run in 40 s. If 40 s or less remain, nothing changes.
     */
    public static void reduceStateTimer() {
        Log.d(LOG_TAG, "reduceStateTimer");
        long timeToUpdateState = 40 * 1000;
        long passedTime = (System.currentTimeMillis() - lastUpdateTimestamp);
        long remainTime = UPDATE_STATE_TIMER-passedTime;
        Log.d(LOG_TAG, "reduceStateTimer check " + remainTime +" / " + (timeToUpdateState));
        if(remainTime > timeToUpdateState){
            long toReducetime = remainTime - timeToUpdateState;
            Log.d(LOG_TAG, "reduce: " + toReducetime);
            lastUpdateTimestamp -= toReducetime;
        }
    }


    public static void updateState() {
        updateState(false);
    }

    public static void log(String tag, String log) {
    }

    public static boolean adcelIsAvailable(Context context){
        return false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Falls back to the key itself when settings or localization are unavailable.
     */
    public static String t(String key) {
        Settings settings = Settings.instance();
        if (settings != null) {
            Localization localization = settings.getLocalization();
            if (localization != null) {
                key = localization.t(key);
            }
        }
        return key;
    }

    /**
     * Translates first, then replaces numbered placeholders in order, so with "a" and "b" the text
     * "$[1] of $[2]" becomes "a of b".
     */
    public static String t(String key, String... format) {
        key = t(key);
        int i = 0;
        for (String r : format) {
            key = key.replace("$[" + ++i + "]", r);
        }
        return key;
    }

    /**
     * Creates one shared UpdateState on the first call and returns that same instance afterwards.
     */
    public static UpdateState updateVersionState() {
        if(updateState == null) {
            updateState = new UpdateState();
        }

        return updateState;
    }

    /*
        User interaction
     */

    public static void somethingWrongDialog(final Context context) {
        android.support.v7.app.AlertDialog.Builder builder;
        // API 21 and up use the Material alert theme; older versions use the default dialog theme.
        if(Build.VERSION.SDK_INT >= 21) {
            builder = new android.support.v7.app.AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        }
        else{
            builder = new android.support.v7.app.AlertDialog.Builder(context);
        }
        // The dialog cannot be cancelled, so the restart button is the only way out.
        builder.setTitle(t("T_DIALOG_SOME_WRONG_RESTART_APP_TITLE"))
                .setMessage(t("T_DIALOG_SOME_WRONG_RESTART_APP_DESCRIPTION"))
                .setCancelable(false)
                .setPositiveButton(t("T_DIALOG_SOME_WRONG_RESTART_BTN"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = context.getPackageManager()
                                        .getLaunchIntentForPackage( context.getPackageName() );
                                // Relaunches the app's launcher activity from the dialog's context
                                // and clears the activities above it.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(i);
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}

// Stand-in of the survey (TapResearch) SDK's TapResearch entry point: written for this project
// because the survey SDK can't be had here. There is no survey screen here: showing a survey
// records the offer click with the survey server, and only when the player state says a survey is
// available and the SDK has not been disabled by the version check.
package com.fenlania.sdk;

import android.util.Log;

import com.fenlania.internal.SdkCore;
import com.fenlania.internal.VersionChecker;
import com.fenlania.internal.requests.ClicksRequest;

public class TapResearch {
    private static final String TAG = "TRLogTag";
    private static TapResearch instance;

    private TapResearch() {
    }

    public static synchronized TapResearch getInstance() {
        if (instance == null) {
            instance = new TapResearch();
        }
        return instance;
    }

    public void showSurvey() {
        if (VersionChecker.getInstance().isDisabled()) {
            Log.w(TAG, "showSurvey: the SDK is disabled");
            return;
        }
        if (!SdkCore.getInstance().getPlayerState().surveyAvailable) {
            Log.i(TAG, "showSurvey: no survey available");
            return;
        }
        Log.i(TAG, "showSurvey: showing survey");
        new ClicksRequest().execute();
    }
}

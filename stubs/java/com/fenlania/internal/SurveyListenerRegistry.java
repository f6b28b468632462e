// Stand-in of the survey (TapResearch) SDK's SurveyListenerRegistry: written for this project
// because the survey SDK can't be had here. Holds the one listener told about survey availability.
package com.fenlania.internal;

import com.fenlania.sdk.TapResearchSurveyListener;

public class SurveyListenerRegistry {
    private static SurveyListenerRegistry instance;

    public volatile TapResearchSurveyListener listener;

    private SurveyListenerRegistry() {
    }

    public static synchronized SurveyListenerRegistry getInstance() {
        if (instance == null) {
            instance = new SurveyListenerRegistry();
        }
        return instance;
    }
}

// Stand-in of the survey (TapResearch) SDK's TapResearchSurveyListener: written for this project
// because the survey SDK can't be had here.
package com.fenlania.sdk;

public interface TapResearchSurveyListener {
    void onSurveyAvailable();

    void onSurveyNotAvailable();
}

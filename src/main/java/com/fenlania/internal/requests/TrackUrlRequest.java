/*
 * Request whose only parameters, the campaign identifier and the survey URL, are set in the
 * constructor, with showError turned off.
 */
package com.fenlania.internal.requests;

public class TrackUrlRequest extends BaseRequest {

    // Attributes
    public String cpIdentifier;
    public String surveyUrl;

    // Constructor
    public TrackUrlRequest(String cpIdentifier, String surveyUrl) {
        name     = "Track URL";
        key      = "campaign_survey_urls";

        showError = false;

        this.cpIdentifier = cpIdentifier;
        this.surveyUrl    = surveyUrl;

        params.put("cp_identifier", this.cpIdentifier);
        params.put("survey_url", this.surveyUrl);
    }
}

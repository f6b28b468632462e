/*
 * Reports the SDK version without retry and reads back a numeric status. The status indexes the
 * VersionStatus enum, and each matched value logs a message. The update-now value also disables
 * the SDK through VersionChecker and logs at error level.
 */
package com.fenlania.internal.requests;

import android.util.Log;

import com.fenlania.internal.VersionChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionsRequest extends BaseRequest {

    // Constructor
    public VersionsRequest() {
        name     = "Versions";
        endpoint = "postVersions";
        key      = "versions";
        retry    = false;
    }

    // BaseRequest override
    @Override
    public void onResponse(JSONObject resp) {
        super.onResponse(resp);

        if (response != null) {
            int versionStatus;
            try {
                // A missing or non-integer status is logged and ignored.
                versionStatus = response.getInt("status");
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // A status with no VersionStatus constant is treated the same way.
            if (versionStatus < 0 || versionStatus >= VersionStatus.values().length) return;

            // Debug message and stop when needing to update now
            String str = "";
            // The index maps by enum declaration order, so status 1 selects the second declared
            // constant.
            switch (VersionStatus.values()[versionStatus]) {
                case TRVersionStatusOK:
                    str = "TapResearchSDK is up to date";
                    break;

                case TRVersionStatusUpdateAvailable:
                    str = "There is a new version of the TapResearchSDK available. Please visit www.tapresearch.com for more information.";
                    break;

                case TRVersionStatusUpdateNow:
                    str = "Your version of the TapResearchSDK is no longer supported and all features have been turned off. Please visit www.tapresearch.com for more information. ";
                    // Only this status changes SDK state; the other two cases just set a message.
                    VersionChecker.getInstance().disable();
                    break;
            }

            // Update now version is more severe and is logged as an error
            final String TAG = "TRLogTag";
            // Every status other than update-now logs at info level, and a constant with no case
            // logs an empty string.
            if (VersionStatus.values()[versionStatus] == VersionStatus.TRVersionStatusUpdateNow)
                Log.e(TAG, str);
            else
                Log.i(TAG, str);
        }
    }

    // BaseRequest override
    @Override
    public void addParams() {
        params.put("version", "1.2.6"); // SDK version
    }
}

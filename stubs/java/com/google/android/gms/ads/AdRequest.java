// Stand-in of the AdMob SDK's AdRequest: written for this project because the AdMob SDK can't be
// had here. It only carries the Builder the project uses; a request has no options.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

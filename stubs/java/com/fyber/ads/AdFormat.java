// Stand-in of the Fyber SDK's AdFormat: written for this project because the Fyber SDK can't be
// had here. Only the two formats the project requests.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL,
    REWARDED_VIDEO
}

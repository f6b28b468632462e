// Stand-in of the AdMob SDK's RewardItem: written for this project because the AdMob SDK can't be
// had here. The project only receives it, so it is a plain type with no members.
package com.google.android.gms.ads.reward;

public class RewardItem {
    public RewardItem() {
    }
}

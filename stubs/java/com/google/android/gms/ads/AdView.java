// Stand-in of the AdMob SDK's AdView: written for this project because the AdMob SDK can't be had
// here. A layout can hold it; it shows as a plain light banner at least 50dp high and keeps the
// last request it was given. No ad content is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    private static final int BANNER_MIN_HEIGHT_DP = 50;

    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
        initBanner();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();
    }

    private void initBanner() {
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(BANNER_MIN_HEIGHT_DP * density));
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
        Log.d(TAG, "loadAd: banner placeholder shown");
        setVisibility(View.VISIBLE);
        invalidate();
    }
}

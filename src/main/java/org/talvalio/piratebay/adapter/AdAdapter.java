/*
 * Wraps Fyber rewarded video, the Fyber offer wall and AdMob rewarded video, and can also launch
 * an Adscend offer wall and a TapResearch survey, all tied to one Activity given at construction.
 * init starts Fyber, sends one video request and one wall request, then loads an AdMob video.
 * Results come back later through SDK callbacks, which pass them to a single AdEvents listener
 * with an AD_PLACEMENT_* tag. The listener is read when each callback runs, so setEvents must be
 * called before results arrive. The host Activity's onResume, onPause and onDestroy must be passed
 * on so the AdMob instance follows its lifecycle, and onResume also restarts Fyber.
 */
package org.talvalio.piratebay.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adscendmedia.sdk.ui.OffersActivity;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fenlania.sdk.TapResearch;

import org.talvalio.piratebay.storage.Storage;

public class AdAdapter {
    /**
     * Created in initAdMob and null until init runs, which is why each lifecycle method checks it
     * before use.
     */
    private RewardedVideoAd mAd;
    /**
     * Serves both as the SDK context and as the Activity that starts the Adscend offer wall.
     * getActivity just returns it.
     */
    private Activity context;
    /**
     * The one listener for every ad source. It stays null until setEvents, and callbacks test it
     * at delivery time instead of queueing events.
     */
    private AdEvents adEvents;

    public AdAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Fyber is started first so that both Fyber requests go out under the configured app id and
     * the stored user id. AdMob does not depend on it. Each call sends new requests, so calling
     * init twice requests ads twice and replaces mAd.
     */
    public void init(){
        fyberStart();
        initFyberVideo();
        initFyberWall();
        initAdMob();
    }

    public void onResume(){
        // fyberStart reads user_id from Storage on every call, so a user id saved after init is
        // picked up at the next resume.
        fyberStart();
        if(mAd != null)
            mAd.resume(getActivity());
    }

    public void onPause(){
        if(mAd != null)
            mAd.pause(getActivity());
    }

    public void onDestroy(){
        if(mAd != null)
            mAd.destroy(getActivity());
    }

    public void adscendMediaOfferWall() {
        String publisherId = "YOUR_ADSCEND_PUBLISHER_ID";
        String adwallId = "YOUR_ADSCEND_ADWALL_ID";
        // The stored user id is given to the wall as the user for its offers.
        Intent intent = OffersActivity.getIntentForOfferWall(getActivity(), publisherId, adwallId, getUserId());
        getActivity().startActivity(intent);
    }

    public void tapresearchStart(){
        TapResearch.getInstance().showSurvey();
    }

    private void fyberStart() {
        String appId = "YOUR_FYBER_APP_ID";
        String securityToken = "YOUR_FYBER_SECURITY_TOKEN";
        Fyber.with(appId, getActivity())
                .withUserId(getUserId())
                .withSecurityToken(securityToken)
                .start();
    }

    private String getUserId()
    {
        // Returns whatever Storage holds under user_id, cast to String. That is the key
        // ApiProvider.registration writes. A null value goes straight into Fyber and the Adscend
        // wall.
        return (String) Storage.load(getActivity(), "user_id");
    }

    public void setEvents(AdEvents adEvents){
        this.adEvents = adEvents;
    }

    private void initFyberWall(){
        // Only the available case is forwarded, with the intent that opens the wall. No-ad and
        // error results are only logged, so the listener hears nothing when there is no wall.
        RequestCallback callback = new RequestCallback() {
            private String TAG = "FyberWall";

            @Override
            public void onAdAvailable(Intent intent) {
                Log.d(TAG, "Offers are available");
                if(adEvents != null){
                    adEvents.onAdAvailable(AdAdapter.AD_PLACEMENT_FYBER_WALL, intent);
                }
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Log.d(TAG, "No ad available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
            }
        };

        // Sends a single request. The method is private and only init calls it, so a new wall
        // intent needs init to run again.
        OfferWallRequester.create(callback).request(getActivity());
    }

    /**
     * Tags passed to AdEvents so one listener can tell the sources apart. The Adscend wall and the
     * TapResearch survey report nothing back and have no tag.
     */
    public static final String AD_PLACEMENT_ADMOB_VIDEO = "admob_video";
    public static final String AD_PLACEMENT_FYBER_VIDEO = "fyber_video";
    public static final String AD_PLACEMENT_FYBER_WALL  = "fyber_wall";

    public void initFyberVideo(){
        // A one-element array lets the anonymous callback overwrite a local captured from this
        // method. It holds the latest video intent and is reset to null on no-ad or error.
        final Intent[] rewardedVideoIntent = {null};

        RequestCallback requestCallback = new RequestCallback() {
            private String TAG = "RewardVideo";

            @Override
            public void onAdAvailable(Intent intent) {
                rewardedVideoIntent[0] = intent;
                Log.d(TAG, "Offers are available");
                // As with the wall, a video found before setEvents is dropped.
                if(adEvents != null){
                    adEvents.onAdAvailable(AD_PLACEMENT_FYBER_VIDEO, rewardedVideoIntent[0]);
                }
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                rewardedVideoIntent[0] = null;
                Log.d(TAG, "No ad available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                rewardedVideoIntent[0] = null;
                Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());
            }
        };

        RewardedVideoRequester.create(requestCallback)
                .request(getActivity());
    }

    // Admob
    public void initAdMob() {
        // Использование класса RewardedVideoAd для загрузки и показа видеообъявлений за вознаграждение.
        mAd = MobileAds.getRewardedVideoAdInstance(getActivity());

        // Использование класса RewardedVideoAdListener для получения оповещений о событиях загрузки и
        // показа видео.
        mAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("adMobVideoInit", "onRewardedVideoAdLoaded");
                // AdMob plays through mAd rather than an Intent. The hosting Activity's own intent
                // only fills the adIntent argument. Events before setEvents are dropped.
                if(adEvents != null){
                    adEvents.onAdAvailable(AD_PLACEMENT_ADMOB_VIDEO, getActivity().getIntent());
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("adMobVideoInit", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("adMobVideoInit", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing and rewarding are reported separately, so a user who closes the video
                // early produces onAdClosed without onAdRewarded.
                Log.d("adMobVideoInit", "onRewardedVideoAdClosed");
                if(adEvents != null){
                    adEvents.onAdClosed(AD_PLACEMENT_ADMOB_VIDEO);
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d("adMobVideoInit", "onRewarded");
                if(adEvents != null){
                    adEvents.onAdRewarded(AD_PLACEMENT_ADMOB_VIDEO);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("adMobVideoInit", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A failed load, with its error code i, is only logged. No new load is started and
                // the listener is not told.
                Log.d("adMobVideoInit", "onRewardedVideoAdFailedToLoad");
            }
        });

        // The load result arrives later through the listener set above. That is why the listener
        // is attached before this call.
        mAd.loadAd("YOUR_ADMOB_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    private Activity getActivity() {
        return context;
    }

    /**
     * Implemented by the host to react to ads. adType is one of the AD_PLACEMENT_* values. For
     * AdMob, adIntent is not a playable ad.
     */
    public interface AdEvents{
        void onAdAvailable(String adType, Intent adIntent);
        void onAdClosed(String adType);
        void onAdRewarded(String adType);
    }
}

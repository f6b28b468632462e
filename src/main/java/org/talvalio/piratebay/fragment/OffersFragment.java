/*
 * Builds the offers screen: a list of reward sources (offer walls and rewarded videos) whose rows
 * are AdMenuItem objects shown through MenuListAdapter. Three wall entries are added up front.
 * AdAdapter then reports ready placements through AdEvents, and those reports attach click
 * handlers or append video rows. A rewarded AdMob video lowers the user's local video count and
 * tells the server, whose reply supplies the reward shown in a delayed snackbar. Closing a video
 * relaunches the host activity's intent. The fragment is a shared singleton, so per-view state is
 * reset at the start of each onCreateView.
 */
package org.talvalio.piratebay.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adgatemedia.sdk.classes.AdGateMedia;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.adapter.AdAdapter;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.WatchVideoResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.storage.Storage;

public class OffersFragment extends BasicFragment
{
    /**
     * Shared through getInstance; because the same object is reused, the fields below outlive a
     * single view and must be reset for each new view.
     */
    private static OffersFragment instance;
    private static String LOG_TAG = "histFgt";
    /**
     * Backing list for menuAdapter. ArrayAdapter keeps this list and its add and remove change it
     * directly, so it always holds the rows currently shown.
     */
    private ArrayList<AdMenuItem> data = new ArrayList<>();

    private MenuListAdapter menuAdapter;
    /**
     * Recreated in every onCreateView and driven by the lifecycle callbacks below.
     */
    private AdAdapter adAdapter;

    /**
     * Set the first time a visit sees "fyber_video" reported, so later reports never add a second
     * video entry. It stays true for that visit even after that entry removes itself.
     */
    private Boolean fyberVideoAdded = false;

    private AdView mAdView;

    /**
     * get current fragment instance
     * @return singleton
     */
    public static OffersFragment getInstance() {
        if (instance == null) {
            instance = new OffersFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.fragment_offers, container, false);
        // Both resets are needed because the singleton keeps data and fyberVideoAdded from the
        // previous view; without them rows would pile up and the Fyber video row could never be
        // added again.
        data.clear();
        fyberVideoAdded = false;
        adAdapter = new AdAdapter(getActivity());

        // Captured by the AdMob branch below to decide whether a video row may be offered.
        final User user = User.getInstance(getActivity().getApplicationContext());

        ListView lv = inflatedView.findViewById(R.id.menuList);

        //
        // # Adscend Wall
        //
        final AdMenuItem adscendMediaItem = new AdMenuItem(App.t("T_BTN_OFFER_ADSMEDIA_WALL"));
        adscendMediaItem.setImageResource(R.mipmap.rocket);
        adscendMediaItem.onClickHandler(new AdMenuItem.ClickCallback() {
            @Override
            void onClick() {
                adAdapter.adscendMediaOfferWall();
            }
        });

        //
        // # AdGate Wall
        //
        final AdMenuItem adgateItem = new AdMenuItem(App.t("T_BTN_OFFER_ADGATE_WALL"));
        adgateItem.setImageResource(R.mipmap.bomb);
        adgateItem.onClickHandler(new AdMenuItem.ClickCallback() {
            @Override
            void onClick() {
                // The wall is opened with the stored user id and no extra sub ids.
                HashMap<String, String> subids = new HashMap<>();
                String wall_id = "YOUR_ADGATE_WALL_CODE";
                String usrId = OffersFragment.this.getUserId();
                AdGateMedia adGateMedia = AdGateMedia.getInstance();
                adGateMedia.showOfferWall(OffersFragment.this.getActivity(), wall_id, usrId, subids);
            }
        });

        // Handles events delivered through BasicFragment: when an AdCel video closes and the
        // fragment is still attached, the host activity is started again with its current intent.
        onCalledEvent(new FragmentCalledEvents() {
            @Override
            public void onCall(int eventId) {
                if (eventId == EVENTS.EVENT_ADCEL_VIDEO_CLOSED && isAdded()) {
                    Activity a = getActivity();
                    Intent intent = a.getIntent();
                    if (intent != null) startActivity(intent);
                }
            }
        });

        // Created before any add call, so the three wall rows and later video rows all go through
        // the adapter and refresh the list.
        menuAdapter = new MenuListAdapter(
                getActivity(),
                R.layout.menu_item,
                data
        );
        lv.setAdapter(menuAdapter);


        // Has no click handler yet, so tapping it does nothing until AdAdapter reports the Fyber
        // wall placement and its intent.
        final AdMenuItem fyberItem = new AdMenuItem(App.t("T_BTN_OFFER_FYBER_WALL"));
        fyberItem.setImageResource(R.mipmap.fire);

        // This order fixes the first three rows as Fyber wall, AdGate wall and AdscendMedia wall;
        // video rows are appended after them.
        menuAdapter.add(fyberItem);
        menuAdapter.add(adgateItem);
        menuAdapter.add(adscendMediaItem);

        adAdapter.setEvents(new AdAdapter.AdEvents() {
            @Override
            public void onAdAvailable(String adId, final Intent intent) {
                Log.d(LOG_TAG, "onAdAvailable: " + adId);

                // Reports can arrive after the fragment has left its activity; isAdded() keeps
                // them from touching the list or starting activities for a detached fragment.
                if (!isAdded()) {
                    Log.d(LOG_TAG, "event on non active fragment");
                    return;
                }

                // Only the first Fyber video report in a view adds a row; for example, two such
                // reports in one view still give one video row.
                if (adId.compareTo(AdAdapter.AD_PLACEMENT_FYBER_VIDEO) == 0 && !fyberVideoAdded) {
                    fyberVideoAdded = true;
                    final AdMenuItem fyberVideoItem = new AdMenuItem(App.t("T_BTN_OFFER_FYBER_VIDEO"));
                    fyberVideoItem.setImageResource(R.mipmap.video);
                    menuAdapter.add(fyberVideoItem);

                    Log.d(LOG_TAG, "tryAddRewardedVideo" + adId);

                    fyberVideoItem.onClickHandler(new AdMenuItem.ClickCallback() {
                        @Override
                        void onClick() {
                            // When the report came without an intent, the row removes itself
                            // instead of opening anything; reduceStateTimer is called only when a
                            // video is actually started.
                            if (intent != null) {
                                startActivity(intent);
                                App.reduceStateTimer();
                            } else {
                                menuAdapter.remove(fyberVideoItem);
                            }
                        }
                    });

                }

                if (adId.compareTo(AdAdapter.AD_PLACEMENT_FYBER_WALL) == 0) {
                    Log.d(LOG_TAG, "tryAddRewardedWall" + adId);
                    // Each Fyber wall report replaces the wall row's handler, so the intent from
                    // the newest report is the one started.
                    fyberItem.onClickHandler(new AdMenuItem.ClickCallback() {
                        @Override
                        void onClick() {
                            startActivity(intent);
                        }
                    });
                }

                if (adId.compareTo(AdAdapter.AD_PLACEMENT_ADMOB_VIDEO) == 0) {
                    final AdMenuItem adMobVideo = new AdMenuItem(App.t("T_BTN_OFFER_ADCEL_VIDEO"));
                    adMobVideo.setImageResource(R.mipmap.video);
                    adMobVideo.onClickHandler(new AdMenuItem.ClickCallback() {
                        @Override
                        void onClick() {
                            // Checks the AdMob rewarded ad at tap time. If it is not loaded, the
                            // row is dropped and AdMob is initialised again, which may report the
                            // placement anew and re-add the row. reduceStateTimer runs in both
                            // cases.
                            RewardedVideoAd mAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                            if (mAd.isLoaded()) {
                                mAd.show();
                            } else {
                                menuAdapter.remove(adMobVideo);
                                adAdapter.initAdMob();
                            }
                            App.reduceStateTimer();
                        }
                    });

                    // The row is built on each report but shown only when the User allows more
                    // AdCel watching.
                    if (user.adCelWatchingAreAvailable()) {
                        menuAdapter.add(adMobVideo);
                    }
                }

            }

            @Override
            public void onAdRewarded(String adId) {

                // Only AdMob video rewards are handled; the local count drops at once, before the
                // server has answered.
                if (adId.compareTo(AdAdapter.AD_PLACEMENT_ADMOB_VIDEO) == 0) {
                    User user = User.getInstance();
                    if (user != null) user.decrementVideoCount();
                    ApiProvider apiProvider = ApiProvider.getInstance();
                    if (apiProvider != null) {
                        apiProvider.watchVideo(new ApiProvider.WatchVideoCallback() {
                            @Override
                            public void onRequestComplete(final WatchVideoResponse response) {
                                Log.d("AdMobVideo", "video watched");
                                Log.d("AdMobVideo", "SNACKBAR_VIDEO_WATCHED");

                                // show the reward snackbar after a delay
                                Handler h = new Handler();
                                // The Handler posts to the looper of the thread running this
                                // callback. After 7000 ms the fragment may be detached, so the
                                // activity and a focused view are checked again, and the snackbar
                                // is skipped if either is missing.
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("AdMobVideo", "SNACKBAR_VIDEO_WATCHED DELAYED");
                                        if (getActivity() != null) {
                                            View v = getActivity().getCurrentFocus();
                                            if (v != null) {
                                                // The reward amount from the server response is
                                                // passed as the argument of the localized message.
                                                Snackbar.make(v,
                                                        App.t("T_SNACKBAR_VIDEO_WATCHED",
                                                                Integer.toString(response.getWatchReward())),
                                                        Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        }
                                    }
                                }, 7000);

                            }
                            @Override
                            public void onErrorResponse(String errorMessage) {

                            }
                            @Override
                            public void onDataNotAvailable() {

                            }
                        });
                    }
                }

            }

            @Override
            public void onAdClosed(String adId) {
                // Closing any ad relaunches the host activity with its own intent, but only while
                // attached, since getActivity() returns null once the fragment is detached.
                if (isAdded()) {
                    Activity a = getActivity();
                    Intent intent = a.getIntent();
                    if (intent != null) startActivity(intent);
                }
            }
        });

        // Called after setEvents, so any report that init() triggers reaches the listener above.
        adAdapter.init();

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = inflatedView.findViewById(R.id.adView);
        // The banner is loaded again with a default request each time the view is created.
        mAdView.loadAd(adRequest);


        TextView topMsg = inflatedView.findViewById(R.id.topMessage);
        TextView bottomMsg = inflatedView.findViewById(R.id.bottomMessage);

        topMsg.setText(App.t("T_OFFERS_TOP_MESSAGE"));
        bottomMsg.setText(App.t("T_OFFERS_BOTTOM_MESSAGE"));

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to AdAdapter; onCreateView runs before onResume, so adAdapter
        // already exists here.
        adAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        adAdapter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adAdapter.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("googlePlay", "offers -> result: " + requestCode);
    }

    /**
     * user identificator
     * @return user id from map 'user_id'
     */
    private String getUserId() {
        // Casts whatever Storage saved under "user_id" to String; a stored value of another type
        // would throw ClassCastException.
        return (String) Storage.load(getActivity(), "user_id");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("offers", "onAttach");
    }

    @Override
    public void callEvent(int eventId) {
        super.callEvent(eventId);
        Log.d("callEvent", "event " + eventId);
    }


    /**
     * Row adapter for the menu. Each row is a button titled from its AdMenuItem that forwards taps
     * to the item's callback, plus an optional icon.
     */
    private class MenuListAdapter extends ArrayAdapter<AdMenuItem> {

        private int layout;

        public MenuListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<AdMenuItem> objects) {
            super(context, resource, objects);
            layout = resource;
        }

        @Override
        public void add(@Nullable final AdMenuItem object) {
            super.add(object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Nullable
        @Override
        public AdMenuItem getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated, and its views are kept in a ViewHolder stored as the row's
            // tag for the recycled path below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);

                final AdMenuItem adMenuItem = getItem(position);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.button = convertView.findViewById(R.id.menu_item_btn);
                viewHolder.button.setText(adMenuItem.getTitle());
                // The listener captures this item, so the row keeps calling the item it was bound
                // to until it is bound again.
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(LOG_TAG, "OnClick yo");
                        adMenuItem.onClick();
                    }
                });

                viewHolder.imageView = convertView.findViewById(R.id.menu_item_img);
                Integer imgResource = adMenuItem.getImageResource();
                if (imgResource != null)
                    viewHolder.imageView.setImageResource(adMenuItem.getImageResource());

                convertView.setTag(viewHolder);
            } else {

                Log.d(LOG_TAG,"position: " + Integer.toString(position));

                // Recycled row: the title, listener and icon are bound again to the item now at
                // this position, since the row may have shown a different item before.
                ViewHolder mainViewholder = (ViewHolder) convertView.getTag();
                if (mainViewholder != null) {

                    Log.d(LOG_TAG,"mainViewholder isNotNull");

                    final AdMenuItem adMenuItem = getItem(position);
                    if (adMenuItem == null) {
                        Log.d(LOG_TAG,"adMenuItem isNull");
                        mainViewholder.title.setText("Test");
                    }

                    mainViewholder.button = convertView.findViewById(R.id.menu_item_btn);
                    mainViewholder.button.setText(adMenuItem.getTitle());
                    mainViewholder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(LOG_TAG, "OnClick yo");
                            adMenuItem.onClick();
                        }
                    });

                    mainViewholder.imageView = convertView.findViewById(R.id.menu_item_img);
                    Integer imgResource = adMenuItem.getImageResource();
                    if (imgResource != null)
                        mainViewholder.imageView.setImageResource(adMenuItem.getImageResource());

                }

            }

            return convertView;
        }

    }

    /**
     * Holds a row's button and image view, stored as the row's tag.
     */
    public class ViewHolder {
        Button button;
        TextView title;
        ImageView imageView;
    }

    /**
     * Holds a row's title, optional icon resource and click callback. The callback can be set or
     * replaced at any time.
     */
    public static class AdMenuItem {
        private String title;
        private Integer imageResource;
        private ClickCallback clickCallback;

        public AdMenuItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public Integer getImageResource() {
            return imageResource;
        }

        public void setImageResource(Integer imageResource) {
            this.imageResource = imageResource;
        }

        abstract static class ClickCallback {
            abstract void onClick();
        }

        void onClickHandler(ClickCallback clickCallback) {
            this.clickCallback = clickCallback;
        }

        void onClick() {
            // The null check makes tapping a row with no handler yet, such as the Fyber wall
            // before its report, do nothing.
            if (clickCallback != null) clickCallback.onClick();
        }

    }



}

/*
 * Shows the payout screen for a user whose treasures fall short. It fills its captions through
 * App.t, shows the current treasure count from the User singleton, and offers two buttons that
 * swap the main content area to the battle or offers screen. Nothing is kept between views, so
 * every onCreateView reads the count afresh.
 */
package org.talvalio.piratebay.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.data.User;

/**
 * this page is displayed when user tries to goto payouts but
 * his treasures is not enough for it.
 */
public class NotEnoughPayoutFragment extends BasicFragment {
    private static NotEnoughPayoutFragment instance;
    private ViewPager viewPager;

    /**
     * get current fragment instance
     * @return singleton
     */
    public static NotEnoughPayoutFragment getInstance() {
        if (instance == null) {
            instance = new NotEnoughPayoutFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_payouts_not_enough,
                container,
                false);
        TextView notEnoughCaption = v.findViewById(R.id.notEnoughCaption);
        notEnoughCaption.setText(App.t("T_LBL_NOT_ENOUGH_TREASURES"));

        TextView labelPayoutCurrentTreasures = v.findViewById(R.id.labelPayoutCurrentTreasures);
        TextView valuePayoutCurrentTreasures = v.findViewById(R.id.valuePayoutCurrentTreasures);
        TextView labelPayoutTreasuresMinimum = v.findViewById(R.id.labelPayoutTreasuresMinimum);
        final TextView  view = v.findViewById(R.id.valuePayoutTreasuresMinimum);

        labelPayoutCurrentTreasures.setText(App.t("T_LBL_PAYOUT_CURRENT_TREASURES"));
        labelPayoutTreasuresMinimum.setText(App.t("T_LBL_PAYOUT_MINIMUM_TREASURES"));

        Button btnPayoutToOffers = v.findViewById(R.id.btnPayoutToOffers);
        Button btnPayoutToBattle = v.findViewById(R.id.btnPayoutToBattle);

        btnPayoutToOffers.setText(App.t("T_BTN_PAYOUT_TO_OFFERS"));
        btnPayoutToBattle.setText(App.t("T_BTN_PAYOUT_TO_BATTLE"));

        btnPayoutToBattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh BattleFragment is built on each click instead of a shared instance;
                // replace removes whatever fragment currently sits in content_main before adding
                // this one.
                Fragment fragment = new BattleFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction trn = fragmentManager.beginTransaction();
                trn.replace(R.id.content_main, fragment).commit();
            }
        });
        btnPayoutToOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same swap as the battle button, targeting the offers screen with a new
                // OffersFragment.
                Fragment fragment = new OffersFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction trn = fragmentManager.beginTransaction();
                trn.replace(R.id.content_main, fragment).commit();
            }
        });

        // Read at each view creation, so returning to this screen after the treasures change shows
        // the new count.
        valuePayoutCurrentTreasures.setText(User.getInstance().getTreasuresAsString());

        return v;
    }
}

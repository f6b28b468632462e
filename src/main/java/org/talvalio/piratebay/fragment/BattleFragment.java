/*
 * Builds the battle screen from a single shared fragment instance: localized captions, the user's
 * current energy, a refill countdown, and a find-target button that hands the search to a lazily
 * created TargetSearchHelper.
 */
package org.talvalio.piratebay.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.fragment.battle.TargetSearchHelper;

public class BattleFragment extends BasicFragment {

    private static BattleFragment instance;
    private static String LOG_TAG = "battleFrg";

    private TargetSearchHelper targetSearchHelper = null;



    public static BattleFragment getInstance() {

        if (instance == null) instance = new BattleFragment();
        return instance;


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.fragment_battle, container, false);
        final Button btn = inflatedView.findViewById(R.id.startBattle);

        TextView energyCaption = inflatedView.findViewById(R.id.energyCaption);
        TextView findTargetCaption = inflatedView.findViewById(R.id.findTargetCaption);

        findTargetCaption.setText(App.t("T_FIND_TARGET_CAPTION"));
        energyCaption.setText(App.t("T_BATTLE_CURRENT_ENERGY"));
        btn.setText(App.t("T_BTN_FIND_TARGET"));

        // The button disables itself before the search starts, so further taps do nothing while
        // this view shows it disabled.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("battle", "onClick");

                btn.setEnabled(false);
                targetSearchHelper().findNewTarget();
            }
        });
        User user = User.getInstance();
        user.updateQueue();
        // With no energy the button starts disabled, so no search can begin from this view.
        if (user.getEnergy().getAmount() == 0) {
            btn.setEnabled(false);
        }
        TextView energyAmount = inflatedView.findViewById(R.id.energyAmount);
        energyAmount.setText(user.getEnergy().getAmountAsString());


        TextView refillEnergy = inflatedView.findViewById(R.id.bf_refillEnergy);
        User.Energy energy = user.getEnergy();
        // When energy is full the countdown line is blanked; otherwise it reads, for example, "+1
        // in 42 seconds" when secondsToOneRefill returns 42. This text is built here and does not
        // go through App.t.
        if (energy.isFull()) {
            refillEnergy.setText("");
        } else {
            refillEnergy.setText("+1 in " + energy.secondsToOneRefill() + " seconds");
        }


        return inflatedView;
    }

    public void onButtonClicked(View v) {
        Log.d("battle", "onButtonClicked");

    }


    /**
     * Created on first use and kept for the fragment's life; since the fragment itself is a shared
     * static instance, the same helper serves every view it inflates.
     */
    public TargetSearchHelper targetSearchHelper() {
        if (this.targetSearchHelper == null) {
            targetSearchHelper = new TargetSearchHelper(this);
        }
        return this.targetSearchHelper;
    }


}

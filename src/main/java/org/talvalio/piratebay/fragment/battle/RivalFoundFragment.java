/*
 * Shows a found opponent before a fight: its five pirate counts and available food, the player's
 * current energy with a refill countdown, and two buttons. Search next hands off to a lazily
 * created TargetSearchHelper, which on success replaces this screen with a new instance for the
 * next target. Start fight sends a fight request through ApiProvider; on success it replaces this
 * screen with a BattleResultFragment built from the reply, and on failure it re-enables the
 * buttons. Both buttons are disabled before either request, and each fight callback returns early
 * once the fragment has no activity.
 */
package org.talvalio.piratebay.fragment.battle;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.FightResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.data.battle.BattleResult;
import org.talvalio.piratebay.data.battle.BattleTarget;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RivalFoundFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RivalFoundFragment extends Fragment {

    /**
     * Created on first use by targetSearchHelper() and then reused for every later search from
     * this screen.
     */
    private TargetSearchHelper targetSearchHelper;
    /**
     * Set only by newInstance and not stored in the arguments. A fragment rebuilt by the system
     * therefore has null here and skips the views that depend on the target.
     */
    private BattleTarget battleTarget = null;
    /**
     * Maps slot numbers 1 to 5 to the row that shows that pirate type; onCreateView fills it only
     * when a target is set.
     */
    private HashMap<Integer, PirateItem> pirates = new HashMap<>();

    public RivalFoundFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the target in a field only; no arguments bundle is set.
     */
    public static RivalFoundFragment newInstance(BattleTarget battleTarget) {
        RivalFoundFragment fragment = new RivalFoundFragment();
        fragment.setBattleTarget(battleTarget);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("rival", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rival_found, container, false);

        Log.d("rival", "onCreateView");

        //** Update texts
        TextView currentEnergyCaption = view.findViewById(R.id.currentEnergyCaption);
        TextView rivalFoundCaption = view.findViewById(R.id.rivalFoundCaption);
        TextView rivalFoundResources = view.findViewById(R.id.rivalFoundResources);


        currentEnergyCaption.setText(App.t("T_BATTLE_CURRENT_ENERGY"));
        rivalFoundCaption.setText(App.t("T_RIVAL_FOUND_HEAD_CAPTION"));
        rivalFoundResources.setText(App.t("T_RIVAL_FOUND_RESOURCES"));

        Button btnSearchNext = view.findViewById(R.id.btnSearchNext);
        Button btnStartFight = view.findViewById(R.id.btnStartFight);

        btnStartFight.setText(App.t("T_RIVAL_FOUND_START_FIGHT"));
        btnSearchNext.setText(App.t("T_RIVAL_FOUND_FIND_NEXT"));

        //** User pirates init
        if (battleTarget != null) {
            pirates.put(1, PirateItem.create(view, R.id.battleItemLayout1, R.mipmap.pirate_icon_01, getBattleTarget().getPirateAmount(1)));
            pirates.put(2, PirateItem.create(view, R.id.battleItemLayout2, R.mipmap.pirate_icon_02, getBattleTarget().getPirateAmount(2)));
            pirates.put(3, PirateItem.create(view, R.id.battleItemLayout3, R.mipmap.pirate_icon_03, getBattleTarget().getPirateAmount(3)));
            pirates.put(4, PirateItem.create(view, R.id.battleItemLayout4, R.mipmap.pirate_icon_04, getBattleTarget().getPirateAmount(4)));
            pirates.put(5, PirateItem.create(view, R.id.battleItemLayout5, R.mipmap.pirate_icon_05, getBattleTarget().getPirateAmount(5)));
        }

        TextView food = view.findViewById(R.id.availableFood);

        // Without a target the food view keeps whatever text the layout gives it.
        if (battleTarget != null) {
            food.setText(getBattleTarget().getAvailableFood());
        }

        //** Energy form header
        User.Energy energy = User.getInstance().getEnergy();
        TextView energyAmount = view.findViewById(R.id.rf_energyAmount);

        // Energy is read from the shared User singleton and written once here, when the view is
        // built.
        energyAmount.setText(User.getInstance().getEnergy().getAmountAsString());

        TextView refillEnergy = view.findViewById(R.id.rf_refillEnergy);

        // A full bar shows no countdown. Otherwise the text gives the seconds until one more
        // point; for example, 42 seconds gives "+1 in 42 seconds".
        if (energy.isFull()) {
            refillEnergy.setText("");
        } else {
            refillEnergy.setText("+1 in " + energy.secondsToOneRefill() + " seconds");
        }

        //** Buttons
        btnSearchNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled first, so a second tap cannot start another search or
                // a fight while this one runs. On success the helper replaces this whole screen.
                btnSearchNext.setEnabled(false);
                btnStartFight.setEnabled(false);
                targetSearchHelper().findNewTarget();
            }
        });
        btnStartFight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling both buttons keeps a second tap from sending another fight request or
                // a search while the fight is pending. Only the two failure callbacks below turn
                // them back on.
                btnSearchNext.setEnabled(false);
                btnStartFight.setEnabled(false);
                // getCurrentFocus can be null, and then no snackbar is shown; the request is sent
                // either way.
                View vw = getActivity().getCurrentFocus();
                if (vw != null) {
                    Snackbar.make(vw, App.t("T_SNACKBAR_BATTLE_STARTING"), Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                }
                ApiProvider.getInstance().fight(new ApiProvider.FightCallback() {
                    @Override
                    public void onRequestComplete(FightResponse response) {
                        // The fragment may have been detached before the response arrived
                        if (getActivity() == null) {
                            return;
                        }
                        View vw = getActivity().getCurrentFocus();
                        if (vw != null) {
                            Snackbar.make(vw, App.t("T_SNACKBAR_BATTLE_COMPLETE"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null)
                                    .show();
                        }
                        // The result screen replaces this one in the main content area with no
                        // back stack entry, so Back cannot return to the found rival.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content_main,
                                BattleResultFragment.newInstance(BattleResult.createFromResponse(response)),
                                "NewFragmentTag");
                        // The answer may come after the activity saved its state.
                        ft.commitAllowingStateLoss();
                    }

                    // A failed fight gives both buttons back, so the user can try again or
                    // search anew.
                    @Override
                    public void onDataNotAvailable() {
                        if (getActivity() == null) {
                            return;
                        }
                        btnSearchNext.setEnabled(true);
                        btnStartFight.setEnabled(true);
                        View vw = getActivity().getCurrentFocus();
                        if (vw != null) {
                            Snackbar.make(vw, App.t("T_SNACKBAR_BATTLE_START_ERROR"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null)
                                    .show();
                        }
                    }

                    // Handled the same way as onDataNotAvailable; the error text passed in is not
                    // shown.
                    @Override
                    public void onErrorResponse(String value) {
                        if (getActivity() == null) {
                            return;
                        }
                        btnSearchNext.setEnabled(true);
                        btnStartFight.setEnabled(true);
                        View vw = getActivity().getCurrentFocus();
                        if (vw != null) {
                            Snackbar.make(vw, App.t("T_SNACKBAR_BATTLE_START_ERROR"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null)
                                    .show();
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("rival", "onResume");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("rival", "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("rival", "onDetach");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public BattleTarget getBattleTarget() {
        return battleTarget;
    }

    private void setBattleTarget(BattleTarget battleTarget) {
        this.battleTarget = battleTarget;
    }

    /**
     * Wraps one pirate row of the layout and keeps the count shown in it. The row must contain
     * views with the ids userPirateLogo and userPirateAmount.
     */
    private static class PirateItem {

        int amount = 0;
        LinearLayout layout;

        PirateItem(@NonNull LinearLayout layout) {
            this.layout = layout;
        }

        /**
         * Looks the row up by id in the inflated view, sets its icon, then sets its count, which
         * also writes the count text.
         */
        static PirateItem create(View v, int layoutId, int src, int amount) {
            LinearLayout pirateLayout = v.findViewById(layoutId);
            PirateItem pirateItem = new PirateItem(pirateLayout);
            pirateItem.setLogoSrc(src);
            pirateItem.setAmount(amount);
            return pirateItem;
        }

        /**
         * Same as the four-argument form with a count of 0.
         */
        static PirateItem create(View v, int layoutId, int src) {
            return create(v, layoutId, src, 0);
        }

        void setLogoSrc(int src) {
            ImageView logo = layout.findViewById(R.id.userPirateLogo);
            logo.setImageResource(src);
        }

        void updateAmount() {
            TextView textAmount = layout.findViewById(R.id.userPirateAmount);
            // The count is passed as the argument of the localized string, so a count of 7 fills
            // that string with "7".
            textAmount.setText(App.t("T_RIVAL_FOUND_PIRATE_AMOUNT", Integer.toString(amount)));
        }

        /**
         * The count is stored and redrawn together, so the text always matches the stored value.
         */
        void setAmount(int amount) {
            this.amount = amount;
            updateAmount();
        }
    }

    /**
     * Lazily builds one helper bound to this fragment. The helper later uses the fragment to reach
     * its activity and fragment manager.
     */
    public TargetSearchHelper targetSearchHelper() {
        if (targetSearchHelper == null) {
            targetSearchHelper = new TargetSearchHelper(this);
        }
        return targetSearchHelper;
    }
}

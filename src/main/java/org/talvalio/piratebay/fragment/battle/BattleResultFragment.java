/*
 * Shows the outcome of a fight: the result text, the food and experience reward and both sides'
 * damage, all read from one BattleResult. Two buttons move to the offers screen or back to battle.
 * newInstance is the intended way in: it keeps the result in a field and also stores the fight
 * reply as JSON in the arguments. onCreate rebuilds the result from that JSON only when the field
 * is empty, which happens after the system recreates the fragment through the empty constructor.
 * onCreateView then relies on the result being present.
 */
package org.talvalio.piratebay.fragment.battle;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.request.response.FightResponse;
import org.talvalio.piratebay.data.battle.BattleResult;
import org.talvalio.piratebay.fragment.BattleFragment;
import org.talvalio.piratebay.fragment.OffersFragment;

/**
 * Use the {@link BattleResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BattleResultFragment extends Fragment {
    /**
     * onCreateView needs this to be non-null. newInstance sets it and keeps the fight reply in the
     * arguments too, so a fragment that the system rebuilds takes it back from there in onCreate.
     */
    private BattleResult battleResult = null;
    /**
     * Argument key for the fight reply as a fastjson string; newInstance writes it and onCreate
     * reads it back.
     */
    private static final String ARG_FIGHT_RESPONSE = "fightResponse";

    /**
     * The system calls this when it recreates the fragment, so in that case the result can come
     * only from the arguments.
     */
    public BattleResultFragment() {
        // Required empty public constructor
    }

    /**
     * battleResult must be non-null, since its response() is serialized with fastjson right away.
     * The field is set directly, so the first onCreate finds it filled and skips parsing.
     */
    public static BattleResultFragment newInstance(BattleResult battleResult) {
        BattleResultFragment fragment = new BattleResultFragment();
        fragment.setBattleResult(battleResult);
        Bundle args = new Bundle();
        args.putString(ARG_FIGHT_RESPONSE, JSON.toJSONString(battleResult.response()));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("bResult", "onCreate");
        // For a fragment made by newInstance the field is already set. It is null only after the
        // system rebuilt the fragment, and then the stored JSON is parsed back into a
        // FightResponse and turned into a new BattleResult.
        if (battleResult == null && getArguments() != null) {
            setBattleResult(BattleResult.createFromResponse(
                    JSON.parseObject(getArguments().getString(ARG_FIGHT_RESPONSE), FightResponse.class)));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battle_result, container, false);

        Log.d("bResult", "onCreateView");

        Button btnToOffers = view.findViewById(R.id.btnToOffers);
        Button btnToBattle = view.findViewById(R.id.btnToBattle);


        btnToOffers.setText(App.t("T_GOLD_BTN_TO_OFFERS"));
        btnToOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment offersFragment = new OffersFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                // Both buttons swap the main content area for a fresh fragment without a back
                // stack entry, so Back does not return to this result.
                fragmentManager.beginTransaction().replace(R.id.content_main, offersFragment).commit();
            }
        });

        btnToBattle.setText(App.t("T_RESULT_BTN_TO_BATTLE"));
        btnToBattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment battleFragment = new BattleFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_main, battleFragment).commit();
            }
        });

        //** Init localization strings
        TextView resultRewardCaption = view.findViewById(R.id.resultRewardCaption);
        TextView attackerDamageCaption = view.findViewById(R.id.attackerDamageCaption);
        TextView defenderDamageCaption = view.findViewById(R.id.defenderDamageCaption);


        resultRewardCaption.setText(App.t("T_BATTLE_RESULT_REWARD_CAPTION"));
        attackerDamageCaption.setText(App.t("T_BATTLE_RESULT_ATTACKER_DAMAGE"));
        defenderDamageCaption.setText(App.t("T_BATTLE_RESULT_DEFENDER_DAMAGE"));

        //** Init values

        TextView battleResultValue = view.findViewById(R.id.battleResultValue);
        // The battle result is read four times here. Each read assumes newInstance or the
        // arguments supplied a non-null value.
        battleResultValue.setText(getBattleResult().getResultString());

        TextView rewardResultFood = view.findViewById(R.id.rewardResultFood);
        TextView rewardResultExperience = view.findViewById(R.id.rewardResultExperience);

        // Food and experience come from BattleResult already formatted as strings.
        rewardResultFood.setText(this.getBattleResult().getFoodAsString());
        rewardResultExperience.setText(this.getBattleResult().getExperienceAsString());


        TextView attackerDamageValue = view.findViewById(R.id.attackerDamageValue);
        TextView defenderDamageValue = view.findViewById(R.id.defenderDamageValue);


        attackerDamageValue.setText(getBattleResult().getAttackerDamage());
        defenderDamageValue.setText(getBattleResult().getDefenderDamage());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("bResult", "onResume");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("bResult", "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("bResult", "onDetach");
    }

    public BattleResult getBattleResult() {
        return battleResult;
    }

    private void setBattleResult(BattleResult battleResult) {
        this.battleResult = battleResult;
    }
}

/*
 * Shows the gold the user has waiting to be processed, the treasures that gold would yield, the
 * current treasure count, and the processing queue's speed and amount, all read from the User
 * singleton. onCreateView binds the views, sets the translated labels and wires two buttons. One
 * button sends the pending gold to the server through ApiProvider; the other swaps the main
 * content for the offers screen. activate() fills in the numbers from the fields bound in
 * onCreateView, so it has to run after the view exists. renderProcessingQueue() is called both by
 * activate() and by the successful processing callback.
 */
package org.talvalio.piratebay.fragment.pirates;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.GoldProcessingResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.fragment.OffersFragment;

public class GoldProcessingFragment extends AbstractPiratesTabFragment {

    /**
     * These are bound in onCreateView and written later by activate() and renderProcessingQueue(),
     * so both methods depend on the view having been created.
     */
    Button btnProcessing;
    TextView processingCaption;
    TextView currentProcessingGold;
    TextView currentProcessingSpeed;
    TextView currentTreasuresAmount;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("goldPro", "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflater.inflate(R.layout.fragment_piretes_tab2, container, false);
        Log.d("goldPro", "onCreateView");

        btnProcessing = inflatedView.findViewById(R.id.btnProcessing);
        processingCaption = inflatedView.findViewById(R.id.processingCaption);
        currentProcessingGold = inflatedView.findViewById(R.id.currentProcessingGold);
        currentProcessingSpeed = inflatedView.findViewById(R.id.currentProcessingSpeed);
        currentTreasuresAmount = inflatedView.findViewById(R.id.currentTreasuresAmount);

        TextView labelProcessingRatio = inflatedView.findViewById(R.id.labelProcessingRatio);
        TextView labelDescription = inflatedView.findViewById(R.id.labelDescription);
        TextView labelCurrentTreasures = inflatedView.findViewById(R.id.labelCurrentTreasures);

        labelProcessingRatio.setText(App.t("T_GOLD_PRODUCTION_RATIO"));
        labelDescription.setText(App.t("T_GOLD_PRODUCTION_DESCRIPTION"));
        labelCurrentTreasures.setText(App.t("T_GOLD_CURRENT_TREASURES"));

        btnProcessing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = User.getInstance();
                // The amount sent is read from User when the button is clicked, not taken from the
                // number shown on the button.
                Integer money = user.getMoneyToProcessing();

                ApiProvider apiProvider = ApiProvider.getInstance();

                apiProvider.goldProcessing(money, new ApiProvider.GoldProcessingCallback() {
                    @Override
                    public void onRequestComplete(GoldProcessingResponse response) {
                        // Only a completed request refreshes the queue lines. The button value and
                        // treasure counts stay as they were until activate() runs again, and the
                        // two failure callbacks change nothing on screen.
                        renderProcessingQueue();
                    }

                    @Override
                    public void onDataNotAvailable() { }

                    @Override
                    public void onErrorResponse(String value) { }
                });


            }
        });

        Button btnToOffers = inflatedView.findViewById(R.id.btnToOffers);
        btnToOffers.setText(App.t("T_GOLD_BTN_TO_OFFERS"));
        btnToOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new OffersFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                // Replaces whatever is in content_main without addToBackStack, so pressing Back
                // does not return to this screen.
                fragmentManager.beginTransaction().replace(R.id.content_main, fragment).commit();
            }
        });

        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("goldPro", "onViewCreated");
    }

    public class ViewHolder {
        TextView title;
    }

    public void onRadioButtonClicked(View view) {
        Log.d ("GoldPro", "radio clicked");
    }

    /**
     * The queue lines are refreshed first, then the pending gold on the button, its treasure
     * estimate and the current treasure count.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void activate() {
        super.activate();

        renderProcessingQueue();
        Log.d("GoldPro", "activate");

        User user = User.getInstance();
        Integer money = user.getMoneyToProcessing();

        btnProcessing.setText("0");

        // A null amount counts as zero, which also disables the button at the next steps. For
        // example, money 0 shows "0" on a disabled button, while money 150 enables the button and
        // the caption shows the result of user.moneyToTreasures(150).
        if (money == null) {
            money = 0;
        }

        btnProcessing.setText(Integer.toString(money));

        // The gold-to-treasure rate lives in User; this screen only shows its result.
        Integer treasures = user.moneyToTreasures(money);

        btnProcessing.setEnabled(money > 0);

        processingCaption.setText(App.t("T_GOLD_PROCESSING_TREASURES_RESULT", Integer.toString(treasures)));

        currentTreasuresAmount.setText(Integer.toString(user.getTreasures()));
    }

    public void renderProcessingQueue() {
        User user = User.getInstance();
        // updateQueue runs first so that the speed and amount strings below are read from the
        // refreshed queue.
        user.updateQueue();
        currentProcessingSpeed.setText(App.t("T_GOLD_QUEUE_CURRENT_SPEED", user.piratesManager().getSpeedAsString()));
        currentProcessingGold.setText(App.t("T_GOLD_QUEUE_CURRENT_PRODUCTION", user.getGoldProcessing().getProcessingAsString()));
    }
}

/*
 * Builds the form for starting a payout. The user picks a withdrawal type and an amount, enters an
 * account, and confirms in a dialog. Confirming sends the computed gold cost, the type key and the
 * account to ApiProvider.startWithdrawal. onCreateView fills the type spinner with four
 * WithdrawalType entries and does a first render. renderCurrentWithdrawalType rebinds labels, the
 * account watcher and the button, and on a type change it also rebuilds the amount spinner;
 * picking an amount re-renders without rebuilding that spinner. Every method looks up widgets
 * through mainInflatedView and reads currentWithdrawalType and currentAmount, so onCreateView must
 * run first.
 */
package org.talvalio.piratebay.fragment.payouts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.StartWithdrawalResponse;
import org.talvalio.piratebay.data.User;

public class StartPayoutFragment extends AbstractPayoutTabFragment {
    /**
     * The last amount picked in the amount spinner. Each render copies it into the current type
     * before computing the gold cost.
     */
    private float currentAmount = 1F;

    /**
     * The type the form shows. It starts as PayPal and is replaced whenever the type spinner
     * reports a selection.
     */
    private WithdrawalType currentWithdrawalType;
    /**
     * Root view from onCreateView; all later widget lookups go through it, so none may run before
     * it is set.
     */
    private View mainInflatedView;
    /**
     * The account field's watcher from the last render, replaced by the next one.
     */
    private TextWatcher accountWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.mainInflatedView = inflater.inflate(R.layout.fragment_payouts_tab1, container, false);

        Spinner spinner = mainInflatedView.findViewById(R.id.withdrawalTypeSpinner);
        final WithdrawalTypeAdapter wtAdapter = new WithdrawalTypeAdapter(getContext(), R.layout.withdrawal_type_item);

        TextView amountDollarsLabel = this.mainInflatedView.findViewById(R.id.amountDollarsLabel);
        amountDollarsLabel.setText(App.t("T_TAB_W_PAYOUTS_LABEL_AMOUNT_DLR"));

        // The amounts are strings that are later parsed with Float.parseFloat, so each entry must
        // be numeric. At a rate of 0.06, the entry 7500 costs 7500 * 0.06 = 450 gold.
        ArrayList<String> food = new ArrayList<String>();
        food.add(0, "7500");
        food.add(1, "15000");
        food.add(2, "30000");
        food.add(3, "75000");
        food.add(4, "150000");

        WithdrawalType pirateBayFood = new WithdrawalType("pirateBayFood", "Pirate Bay Bay Food", 0.06F, food);
        pirateBayFood.setAccountCaption("Telegram Pirate Bay Bay User Id");
        pirateBayFood.setOutputIcon("\uD83C\uDF5E");

        // The three-argument constructor supplies the default amounts 1.00, 2.00, 5.00 and 10.00.
        // At a rate of 1000, picking 5.00 costs 5000 gold.
        WithdrawalType pirateBayDecrees = new WithdrawalType("pirateBayDecrees", "Pirate Bay Bay Decrees", 1000F);
        pirateBayDecrees.setAccountCaption("Telegram Pirate Bay Bay User Id");
        pirateBayDecrees.setOutputIcon("\uD83D\uDCDC");


        WithdrawalType payerType = new WithdrawalType("payeer", "Payeer", 1050F);
        payerType.setAccountCaption(App.t("T_TAB_W_PAYOUTS_CAPTION_ACCOUNT_PAYEER"));

        WithdrawalType paypal = new WithdrawalType("paypal", "PayPal", 1100F);
        paypal.setAccountCaption(App.t("T_TAB_W_PAYOUTS_CAPTION_ACCOUNT_PAYPAL"));
        currentWithdrawalType = paypal;


        // The order of adds fixes the spinner positions 0 to 3, and onItemSelected maps a position
        // back to its type through getItem.
        wtAdapter.add(payerType);
        wtAdapter.add(paypal);
        wtAdapter.add(pirateBayFood);
        wtAdapter.add(pirateBayDecrees);
        spinner.setAdapter(wtAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentWithdrawalType = wtAdapter.getItem(position);
                assert currentWithdrawalType != null;
                Log.d("wtSelected", currentWithdrawalType.getTitle());
                // A full render, which also rebuilds the amount spinner from the new type's amount
                // list.
                renderCurrentWithdrawalType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The first render needs currentWithdrawalType, which is already set to PayPal above.
        renderCurrentWithdrawalType();
        return mainInflatedView;
    }

    private void initAmountSpinner() {
        // A new adapter on each call, filled from the current type's list, so the choices always
        // match the selected type.
        final ArrayAdapter<String> amountAdapter = new WithdrawalAmountAdapter(getContext(), R.layout.withdrawal_amount_item);
        amountAdapter.addAll(currentWithdrawalType.getAmounts());

        Spinner amountSpinner = mainInflatedView.findViewById(R.id.withdrawalAmountSpinner);
        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String amount = amountAdapter.getItem(position);
                // Parses the chosen string, so "15000" becomes 15000.0. A non-numeric entry would
                // throw NumberFormatException here.
                Float floatAmount = Float.parseFloat(amount);
                currentWithdrawalType.setWithdrawalAmountInUsd(floatAmount);
                currentAmount = floatAmount;
                // Passes false so the amount spinner is not given a new adapter while its own
                // listener is running.
                renderCurrentWithdrawalType(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Type changes use this full form, which rebuilds the amount spinner as well.
     */
    private void renderCurrentWithdrawalType() {
        renderCurrentWithdrawalType(true);
    }

    /**
     * Rebinds every label and listener for the current type. The set...Listener calls, and the
     * account watcher's swap, replace the listeners left by earlier renders.
     */
    private void renderCurrentWithdrawalType(boolean withSpinner) {
        // Applies the shared amount before any cost is shown. For PayPal, 2.00 * 1100 gives a cost
        // of 2200.0 gold.
        currentWithdrawalType.setWithdrawalAmountInUsd(currentAmount);

        TextView amountDollarsLabel = this.mainInflatedView.findViewById(R.id.amountDollarsLabel);
        // The label ends with the type's icon, which is "$" unless setOutputIcon changed it.
        amountDollarsLabel.setText(App.t("T_TAB_W_PAYOUTS_LABEL_AMOUNT_DLR") + " " + currentWithdrawalType.getOutputIcon() + ":");

        TextView errorMesage = mainInflatedView.findViewById(R.id.errorMesage);
        // The error is hidden here; the checkAccount call at the end shows it again if gold is
        // short.
        errorMesage.setVisibility(View.GONE);

        EditText withdrawalAccount = mainInflatedView.findViewById(R.id.withdrawalAccount);
        withdrawalAccount.setHint(currentWithdrawalType.getAccountCaption());

        TextView labelExchangeRate = mainInflatedView.findViewById(R.id.labelExchangeRate);
        TextView labelCostInGold = mainInflatedView.findViewById(R.id.labelCostInGold);

        TextView labelCurrentTreasures = mainInflatedView.findViewById(R.id.labelCurrentTreasures);
        labelCurrentTreasures.setText("Treasures: " + User.getInstance().getTreasuresAsString());

        // Watches the text itself, so typing on the on-screen keyboard, which sends no key
        // events, rechecks the account too.
        withdrawalAccount.removeTextChangedListener(accountWatcher);
        accountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the typed account on the current type, then re-evaluates the button and
                // the error message.
                currentWithdrawalType.setOutputAccount(withdrawalAccount.getText().toString());
                checkAccount();
            }
        };
        withdrawalAccount.addTextChangedListener(accountWatcher);

        // Float.toString prints the raw product. For the food type, 7500 * 0.06 gives a float
        // close to 450.0.
        labelCostInGold.setText(App.t("T_TAB_W_PAYOUTS_COST_IN_GOLD",
                Float.toString(currentWithdrawalType.convertUsdToGold())
        ));

        labelExchangeRate.setText( App.t("T_TAB_W_PAYOUTS_EXCHANGE_RATE", currentWithdrawalType.getExchangeRateAsString()));

        final Button btn = mainInflatedView.findViewById(R.id.btnStartWIthdrawal);
        btn.setText(App.t("T_BTN_TAB_W_PAYOUTS_START_WITHDRAWAL"));
        // setOnClickListener replaces the listener from the previous render, so one click starts
        // only one dialog.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWithdrawal();
            }
        });
        // Runs after the labels are set, so the button state and error match the new type and
        // amount.
        checkAccount();
        if (withSpinner) {
            initAmountSpinner();
        }
    }

    /**
     * Reads the account from the field, shows a confirmation dialog with the account, amount and
     * icon, and sends the request only on the positive button.
     */
    private void doWithdrawal() {
        Log.d("doWithdrawal", "yoyo");
        EditText outputAccount = mainInflatedView.findViewById(R.id.withdrawalAccount);
        currentWithdrawalType.setOutputAccount(outputAccount.getText().toString());

        // The account is captured now for both the message and the request, while the gold cost is
        // recomputed from the current type when Yes is tapped.
        final String account = currentWithdrawalType.outputAccount;
        final String amount = Float.toString(currentWithdrawalType.getWithdrawalAmountInUsd());
        final String icon = currentWithdrawalType.getOutputIcon();


        new AlertDialog.Builder(getContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(App.t("T_TAB_W_PAYOUTS_Q_DO_WITHDRAWAL"))
                .setMessage(App.t("T_TAB_W_PAYOUTS_Q_DO_WITHDRAWAL_DESC", account, amount, icon))
                .setPositiveButton(App.t("T_TAB_W_PAYOUTS_Q_INBTN_YES"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("withdrawal", "start Request");
                        // The gold cost is sent as a whole number. Math.round on the float product
                        // turns a value just below 450 into 450, where a plain cast would give
                        // 449.
                        ApiProvider apiProvider = ApiProvider.instance(StartPayoutFragment.this.getActivity());
                        apiProvider.startWithdrawal(
                                Math.round(StartPayoutFragment.this.currentWithdrawalType.convertUsdToGold()),
                                StartPayoutFragment.this.currentWithdrawalType.getType(),
                                account,
                                new ApiProvider.StartWithdrawalCallback() {
                                    @Override
                                    public void onRequestComplete(StartWithdrawalResponse response) {
                                        Log.d("withdrawal", "RequestComplete");
                                        // Each response path checks isAdded, because the reply can
                                        // arrive after the fragment has left its activity.
                                        if (isAdded()) {
                                            View v = getActivity().getCurrentFocus();
                                            if (v != null) {
                                                Snackbar.make(v, App.t("T_SNACKBAR_PAYOUTS_WITHDRAWAL_ADDED"), Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDataNotAvailable() {
                                        if (isAdded()) {
                                            View v = getActivity().getCurrentFocus();
                                            if (v != null) {
                                                Snackbar.make(v, App.t("T_SNACKBAR_PAYOUTS_Q_SOMETHING_WRONG"), Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        }
                                    }

                                    // Both failure paths show the same message, and neither
                                    // changes the form.
                                    @Override
                                    public void onErrorResponse(String value) {
                                        if (isAdded()) {
                                            View v = getActivity().getCurrentFocus();
                                            if (v != null) {
                                                Snackbar.make(v, App.t("T_SNACKBAR_PAYOUTS_Q_SOMETHING_WRONG"), Snackbar.LENGTH_LONG)
                                                        .setAction("Action", null).show();
                                            }
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton(App.t("T_TAB_W_PAYOUTS_Q_INBTN_NO"), new DialogInterface.OnClickListener() {

                    // Cancel only logs, and no request is sent.
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("withdrawal", "Cancel");

                    }
                })
                .show();
    }

    /**
     * Enables the start button only when the account text is valid and the user's treasures cover
     * the gold cost of the current type and amount. When the treasures are short, it shows the
     * not-enough-gold message.
     */
    private void checkAccount() {
        EditText account = this.mainInflatedView.findViewById(R.id.withdrawalAccount);
        final Button btn = this.mainInflatedView.findViewById(R.id.btnStartWIthdrawal);
        // Valid means more than three characters, so "abc" fails and "abcd" passes.
        boolean enabled = this.currentWithdrawalType.accountAreValid(account.getText().toString());

        TextView textView = this.mainInflatedView.findViewById(R.id.errorMesage);
        textView.setVisibility(View.GONE);

        int treasures = User.getInstance(getContext()).getTreasures();
        // The cast truncates the cost, and the result is used only in the log line below.
        int goldCost = (int) this.currentWithdrawalType.convertUsdToGold();
        Log.d("payout", "checkAccount " + treasures + " / " + goldCost);

        // The int treasures are compared with the float cost. With 2000 treasures and PayPal at
        // 2.00 (cost 2200), the button is disabled and the error shown. Treasures equal to the
        // cost pass.
        if (User.getInstance(getContext()).getTreasures() < this.currentWithdrawalType.convertUsdToGold()) {
            enabled = false;
            textView.setVisibility(View.VISIBLE);
            textView.setText(App.t("T_TAB_W_PAYOUTS_ERR_NOT_ENOUGH_GOLD"));
        }

        btn.setEnabled(enabled);
    }

    public class ViewHolder {
        TextView title;
    }


    /**
     * Shows each type by its title. It inflates a new row on every call instead of reusing
     * convertView, and the dropdown uses the same row.
     */
    private class WithdrawalTypeAdapter extends ArrayAdapter<WithdrawalType> {
        private int layout;
        LayoutInflater inflater;

        private WithdrawalTypeAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            this.layout = resource;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void add(@Nullable WithdrawalType object) {
            super.add(object);
        }

        @Nullable
        @Override
        public WithdrawalType getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(this.layout, parent, false);

            TextView textView = view.findViewById(R.id.txt);
            textView.setText(getItem(position).getTitle());

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            return getView(position, convertView, parent);
        }
    }

    /**
     * Shows each amount string exactly as stored, in the same way as the type adapter: a new row
     * per call and the same row for the dropdown.
     */
    private class WithdrawalAmountAdapter extends ArrayAdapter<String> {
        private int layout;
        LayoutInflater inflater;

        public WithdrawalAmountAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            this.layout = resource;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void add(@Nullable String object) {
            super.add(object);
        }

        @Nullable
        @Override
        public String getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = inflater.inflate(this.layout, parent, false);

            TextView textView = view.findViewById(R.id.amountItem);
            textView.setText(getItem(position));

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            return getView(position, convertView, parent);
        }
    }

    /**
     * One payout method. It holds an exchange rate, a list of selectable amounts, the typed
     * account, a hint caption and an icon. Its cost in gold is the selected amount times the rate.
     */
    private class WithdrawalType {
        private Float exchangeRate = 0f;
        private ArrayList<String> amounts = new ArrayList<>();
        private String outputAccount = null;
        private int minPayoutAmount = 500;
        /**
         * Overwritten by each render from currentAmount before any cost is read.
         */
        private float withdrawalAmountInUsd = 2F;
        private String accountCaption = App.t("T_TAB_W_PAYOUTS_W_TYPE_ACCOUNT");
        private String outputIcon = "$";
        private String title, type;

        /**
         * Leaves type null and amounts empty, so a type built this way would give the amount
         * spinner no entries.
         */
        private WithdrawalType(String title, Float exchangeRate, String outputAccount) {
            this.title = title;
            this.exchangeRate = exchangeRate;
            this.outputAccount = outputAccount;
        }

        private WithdrawalType(String type, String title, Float exchangeRate) {
            this.title = title;
            this.type = type;
            this.exchangeRate = exchangeRate;

            amounts.add(0, "1.00");
            amounts.add(1, "2.00");
            amounts.add(2, "5.00");
            amounts.add(3, "10.00");
        }

        /**
         * Stores the caller's list itself as the type's amounts.
         */
        private WithdrawalType(String type, String title, Float exchangeRate, ArrayList<String> amounts) {
            this.title = title;
            this.type = type;
            this.exchangeRate = exchangeRate;
            this.amounts = amounts;
        }

        public ArrayList<String> getAmounts() {
            return amounts;
        }

        public void setOutputAccount(String outputAccount) {
            this.outputAccount = outputAccount;
        }

        public float getWithdrawalAmountInUsd() {
            return withdrawalAmountInUsd;
        }

        private void setWithdrawalAmountInUsd(float withdrawalAmountInUsd) {
            this.withdrawalAmountInUsd = withdrawalAmountInUsd;
        }

        /**
         * Example: with an amount of 10.00 and a rate of 1050, the cost is 10500.0.
         */
        private float convertUsdToGold() {
            return this.withdrawalAmountInUsd * this.exchangeRate;
        }

        public String getTitle() {
            return this.title;
        }

        public String getType() {
            return this.type;
        }

        private String getExchangeRateAsString() {
            return Float.toString(this.exchangeRate);
        }

        private boolean accountAreValid(String data) {
            return data.length() > 3;
        }

        public int getMinPayoutAmount() {
            return minPayoutAmount;
        }

        private String getAccountCaption() {
            return accountCaption;
        }

        private void setAccountCaption(String accountCaption) {
            this.accountCaption = accountCaption;
        }

        public String getOutputIcon() {
            return outputIcon;
        }

        private void setOutputIcon(String outputIcon) {
            this.outputIcon = outputIcon;
        }
    }

}

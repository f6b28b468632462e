/*
 * Shows the user's past withdrawals as a list. onCreateView inflates the tab layout and attaches a
 * fresh WithdrawalsAdapter to its ListView. onViewCreated then asks DataProvider for the
 * withdrawal transactions. When the callback arrives and the fragment is still attached, it
 * appends the returned items to that adapter and reports their count in a Snackbar. The adapter
 * field is the state the two steps share, so onCreateView must have run before the callback uses
 * it.
 */
package org.talvalio.piratebay.fragment.payouts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.WithdrawalTransactionsResponse;
import org.talvalio.piratebay.api.request.response.withdrawals.WithdrawalItem;
import org.talvalio.piratebay.data.DataProvider;

public class PayoutHistoryFragment extends AbstractPayoutTabFragment {
    /**
     * Created anew on each onCreateView and filled only by the transactions callback in
     * onViewCreated.
     */
    private WithdrawalsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_payouts_tab2, container, false);
        ListView lv = inflatedView.findViewById(R.id.withdrawalsList);
        this.adapter = new WithdrawalsAdapter(getActivity(), R.layout.withdrawal_item);
        lv.setAdapter(this.adapter);
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("payoutHF", "onViewCreated");

        // A Snackbar needs an anchor view; when nothing in the activity has focus, the start
        // message is simply not shown.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            Snackbar.make(v, App.t("T_SNACKBAR_REQUEST_WITHDRAWAL_HISTORY_START"), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        DataProvider dataProvider = DataProvider.getInstance(getContext());
        dataProvider.getWithdrawalTransactions(new ApiProvider.WithdrawalTransactionsCallback() {
            @Override
            public void onRequestComplete(WithdrawalTransactionsResponse response) {
                // Stays 0 when the response carries no list, so the completion message then
                // reports "0" items.
                int size = 0;
                // The request may finish after the fragment has left its activity; then
                // getActivity() would return null, so the whole update is skipped.
                if (isAdded()) {
                    List<WithdrawalItem> list = response.getWithdrawalItemList();
                    if (list != null) {
                        // addAll appends to the adapter's list, and ArrayAdapter notifies the
                        // ListView so the new rows are drawn.
                        adapter.addAll(list);
                        size = list.size();
                    }
                    View v = getActivity().getCurrentFocus();
                    if (v != null) {
                        Snackbar.make(v, App.t("T_SNACKBAR_REQUEST_WITHDRAWAL_HISTORY_COMPLETE", Integer.toString(size)), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            }

            // With no data or an error response, nothing is shown and the list stays as it was,
            // empty on first load.
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onErrorResponse(String value) {

            }
        });
    }

    /**
     * Caches the row's title view and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        TextView title;
    }

    /**
     * Renders each WithdrawalItem into the given row layout as one formatted line of text. The
     * add, addAll and getItem overrides only pass through to ArrayAdapter.
     */
    private class WithdrawalsAdapter extends ArrayAdapter<WithdrawalItem> {
        private int layout;

        public WithdrawalsAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            this.layout = resource;
        }

        @Override
        public void add(@Nullable WithdrawalItem object) {
            super.add(object);
        }

        @Override
        public void addAll(@NonNull Collection<? extends WithdrawalItem> collection) {
            super.addAll(collection);
        }

        @Nullable
        @Override
        public WithdrawalItem getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row gets its holder here; a recycled row keeps its holder, and both get the
            // text of the item at this position.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(this.layout, parent, false);

                // The item is formatted from three fields. For example, an amount of 150 becomes
                // the string "150" and is followed by the item's status and date text.
                WithdrawalItem withdrawalItem = getItem(position);
                PayoutHistoryFragment.ViewHolder viewHolder = new PayoutHistoryFragment.ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.withdrawalItemTitle);
                assert withdrawalItem != null;
                String historyItemText = App.t("T_TAB_W_HISTORY_ITEM",
                                        Integer.toString(withdrawalItem.getAmount()),
                                        withdrawalItem.getStatus(),
                                        withdrawalItem.getDateAsString()
                                        );
                viewHolder.title.setText(historyItemText);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row whose tag is not a holder, for instance a null tag, is returned
                // unchanged with its old text.
                PayoutHistoryFragment.ViewHolder mainViewHolder = (PayoutHistoryFragment.ViewHolder) convertView.getTag();
                if (mainViewHolder != null) {
                    WithdrawalItem withdrawalItem = getItem(position);
                    // A null item is only logged, and the row keeps whatever text it showed
                    // before.
                    if (withdrawalItem == null) {
                        Log.d("adMenuItem", "isNull");
                    } else {
                        mainViewHolder.title.setText(App.t("T_TAB_W_HISTORY_ITEM",
                                Integer.toString(withdrawalItem.getAmount()),
                                withdrawalItem.getStatus(),
                                withdrawalItem.getDateAsString()));
                    }
                }
            }
            return convertView;
        }
    }
}

/*
 * Lists the user's history entries fetched through ApiProvider. onCreateView empties the shared
 * data list, binds a new adapter to it and starts the request; on success the callback converts
 * each raw item into a HistoryElement and adds it through the adapter, which refreshes the list.
 * Each HistoryElement stores title, amount, date and gate text, marks small amounts as video
 * offers, and formats its date when a row is drawn.
 */
package org.talvalio.piratebay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.HistoryResponse;
import org.talvalio.piratebay.api.request.response.history.HistoryItem;

public class HistoryFragment extends BasicFragment {

    private static HistoryFragment instance;
    private static String LOG_TAG = "histFgt";

    private ArrayList<HistoryElement> data = new ArrayList<HistoryElement>();
    private ApiProvider apiProvider;
    private HistoryListAdapter historyListAdapter;


    /**
     * One shared instance, created on the first call, so data and the adapter field outlive each
     * view; each onCreateView replaces the adapter.
     */
    public static HistoryFragment getInstance() {

        if (instance == null) instance = new HistoryFragment();
        return instance;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_history, container, false);

        ListView lv = inflatedView.findViewById(R.id.historyList);


        // ArrayAdapter uses the given list as its backing store, so adding through the adapter
        // also grows data. Each visit lists only what its own request loads.
        data.clear();
        historyListAdapter = new HistoryListAdapter(getActivity(), R.layout.history_item, data);
        lv.setAdapter(historyListAdapter);
        getHistoryData();
        return inflatedView;
    }

    private void getHistoryData() {
        apiProvider = ApiProvider.instance(getActivity());
        // Errors and missing data leave the list empty.
        apiProvider.history(new ApiProvider.HistoryCallback() {
            @Override
            public void onDataNotAvailable() {

            }

            @Override
            public void onRequestComplete(HistoryResponse historyResponse) {
                // Items are added in the order the response lists them, one adapter call each, so
                // the list refreshes as it grows.
                List<HistoryItem> raw = historyResponse.getHistoryItems();

                for (int i = 0; i < raw.size(); i++) {
                    HistoryItem rawItem = raw.get(i);
                    historyListAdapter.add(HistoryElement.fromRawItem(rawItem));
                    Log.d(LOG_TAG, "item: " + Integer.toString(rawItem.getId()) + " " + rawItem.getTitle() + " +" + rawItem.getAmount());

                }

                Log.d(LOG_TAG, "onRequestComplete: " + Integer.toString(data.size()));
            }

            @Override
            public void onErrorResponse(String errorMessage) {

            }
        });
    }

    private void mockData() {
        data = new ArrayList<HistoryElement>();
    }

    private static class HistoryElement {

        private String title;
        private String amount;
        private Date date;
        private String gate;
        private Boolean isVideo = false;


        public HistoryElement(String title, String amount, Date date, String gate) {
            this.title = title;
            this.amount = amount;
            this.date = date;
            this.gate = gate;
        }


        /**
         * Gate must be non-null and amount must be a decimal integer string, since both are used
         * without checks; a non-numeric amount makes parseInt throw NumberFormatException.
         */
        static HistoryElement fromRawItem(HistoryItem historyItem) {
            String gate = historyItem.getGate();
            Log.d("HistoryElement", "gate:" + gate + " < " + historyItem.getAmount() + "/" + historyItem.getTitle());

            // A gate longer than one character is treated as a translation key; an empty or
            // one-character gate is shown as it is.
            if (gate.length() > 1) {
                gate = App.t(gate);
            }
            Log.d("HistoryElement", "gate translated:" + gate);
            HistoryElement el = new HistoryElement(historyItem.getTitle(), historyItem.getAmount(), historyItem.getDate(), gate);

            // Amounts of 15 or less mark the entry as a video offer: "10" or "15" sets isVideo and
            // "16" does not; negative amounts count too.
            if (Integer.parseInt(historyItem.getAmount()) <= 15) {
                el.isVideo = true;
            }

            return el;
        }

        public String getTitle() {

            String title = this.title;
            // The video caption only replaces an empty title; a non-empty title is shown even for
            // video entries.
            if (title.length() < 1 && this.isVideo) {
                title = App.t("T_OFFER_TITLE_VIDEO");
            }
            return title;
        }

        private String getAmount() {
            return this.amount;
        }

        private String getGate() {
            return this.gate;
        }

        private String getDateAsString() {

            // Gives the month abbreviation, day and year, then a 12-hour time with an AM/PM
            // marker, using the device's default locale and time zone; a new formatter is built on
            // every call.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy  hh:mm a");

            return sdf.format(this.date);
        }

    }

    private class HistoryListAdapter extends ArrayAdapter<HistoryElement> {
        private int layout;

        /**
         * Only passes through to ArrayAdapter.add, which appends to data and, by default, notifies
         * the list.
         */
        @Override
        public void add(@Nullable HistoryElement el) {
            super.add(el);

        }

        public HistoryListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<HistoryElement> objects) {
            super(context, resource, objects);
            layout = resource;
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // Uses the same recycling scheme as the FAQ adapter, with four views per row: title,
            // date, amount and gate. The holder set as the tag on a new row is read back when the
            // row is recycled.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                convertView = inflater.inflate(layout, parent, false);

                HistoryElement historyElement = getItem(position);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.title = convertView.findViewById(R.id.historyItemTitle);
                // Java assertions run only when enabled at runtime, so this line normally checks
                // nothing.
                assert historyElement != null;
                viewHolder.title.setText(historyElement.getTitle());
                viewHolder.date = convertView.findViewById(R.id.historyItemDate);
                viewHolder.date.setText(historyElement.getDateAsString());
                viewHolder.amount = convertView.findViewById(R.id.historyItemAddAmount);
                viewHolder.amount.setText(historyElement.getAmount());
                viewHolder.gateTitle = convertView.findViewById(R.id.gateTitle);
                viewHolder.gateTitle.setText(historyElement.getGate());
                convertView.setTag(viewHolder);
            } else {
                Log.d(LOG_TAG, "position:" + Integer.toString(position));
                ViewHolder mainViewholder = (ViewHolder) convertView.getTag();
                if (mainViewholder != null) {
                    HistoryElement historyElement = getItem(position);
                    assert historyElement != null;
                    mainViewholder.title.setText(historyElement.getTitle());
                    mainViewholder.date.setText(historyElement.getDateAsString());
                    mainViewholder.amount.setText(historyElement.getAmount());
                    mainViewholder.gateTitle.setText(historyElement.getGate());
                }

            }
            return convertView;
        }
    }


    /**
     * Separate from FaqFragment's holder: this one also caches the date, amount and gate views.
     */
    private class ViewHolder {
        TextView title;
        TextView date;
        TextView amount;
        TextView gateTitle;
    }

}

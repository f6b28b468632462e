/*
 * Shows a list of four localized question-and-answer pairs, with the last answer filled in with
 * the stored user id. onCreateView rebuilds the shared data list and hands it to an ArrayAdapter,
 * whose getView inflates a row once, caches its two text views in a ViewHolder tag, and refills
 * them when the row is recycled.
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

import java.util.ArrayList;
import java.util.List;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.storage.Storage;

public class FaqFragment extends BasicFragment {

    private static FaqFragment instance;
    private static String LOG_TAG = "faqFgt";

    /**
     * Belongs to the fragment instance and survives view recreation; onCreateView refills it each
     * time it runs.
     */
    private ArrayList<FaqElement> data = new ArrayList<FaqElement>();


    /**
     * Returns one shared instance, created on the first call, so the data list and its entries
     * persist between visits.
     */
    public static FaqFragment getInstance() {

        if (instance == null) instance = new FaqFragment();
        return instance;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_faq, container, false);

        // Clearing first keeps repeat visits at four entries instead of adding four more each
        // time.
        data.clear();
        data.add(new FaqElement(App.t("T_FAQ_QUESTION_1"), App.t("T_FAQ_ANSWER_1")));
        data.add(new FaqElement(App.t("T_FAQ_QUESTION_2"), App.t("T_FAQ_ANSWER_2")));
        data.add(new FaqElement(App.t("T_FAQ_QUESTION_3"), App.t("T_FAQ_ANSWER_3")));
        // "undefined" is the fallback shown in the fourth answer when no user id has been stored
        // under "user_id".
        String userId = Storage.load(getActivity(), "user_id", "undefined");
        data.add(new FaqElement(App.t("T_FAQ_QUESTION_4"), App.t("T_FAQ_ANSWER_4", userId)));

        ListView lv = inflatedView.findViewById(R.id.faqList);


        FaqListAdapter faqListAdapter = new FaqListAdapter(getActivity(), R.layout.faq_item, data);
        lv.setAdapter(faqListAdapter);
        return inflatedView;
    }


    /**
     * An unchanging pair of translated question and answer text, one per list row.
     */
    public static class FaqElement {

        private String title;
        private String description;

        public FaqElement(String title, String description) {
            this.title = title;
            this.description = description;
        }


        public String getTitle() {
            return this.title;
        }

        public String getDescription() {
            return this.description;
        }
    }

    /**
     * Holds the views for each row in the list.
     */
    public class ViewHolder {
        TextView title;
        TextView description;
    }


    private class FaqListAdapter extends ArrayAdapter<FaqElement> {
        private int layout;

        public FaqListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<FaqElement> objects) {
            super(context, resource, objects);
            layout = resource;
        }

        /**
         * Only delegates to ArrayAdapter, returning the element at position in data.
         */
        @Nullable
        @Override
        public FaqElement getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A null convertView means no row can be reused: the layout is inflated, its views are
            // looked up once, and they are stored as the tag for later reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                convertView = inflater.inflate(layout, parent, false);


                FaqElement faqElement = getItem(position);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.title = convertView.findViewById(R.id.faqItemTitle);
                viewHolder.title.setText(faqElement.getTitle());
                viewHolder.description = convertView.findViewById(R.id.faqItemDescription);
                viewHolder.description.setText(faqElement.getDescription());


                convertView.setTag(viewHolder);


            } else {
                Log.d(LOG_TAG, "position: " + Integer.toString(position));
                // A recycled row keeps the views found when it was inflated, so only their text
                // changes; a row without a holder tag is returned unchanged.
                ViewHolder mainViewholder = (ViewHolder) convertView.getTag();
                if (mainViewholder != null) {
                    FaqElement faqElement = getItem(position);
                    mainViewholder.title.setText(faqElement.getTitle());
                    mainViewholder.description.setText(faqElement.getDescription());
                }

            }

            return convertView;
        }
    }

}

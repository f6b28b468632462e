/*
 * Lists the user's pirates with their stats, owned count and hire price, and lets the user hire
 * one more of a pirate through the server. onCreateView builds one PirateHireItem per user pirate
 * that has a library entry and feeds them to PiratesAdapter, whose rows are filled by
 * attachPirateToViewHolder. A hire click checks food, takes the cost locally, shows the loading
 * panel and marks the row busy. The ApiProvider callback then clears the busy mark and hides the
 * panel, raising the count on success or refunding the price on no data or error.
 */
package org.talvalio.piratebay.fragment.pirates;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.HirePirateResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.data.manager.pirates.Pirate;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.settings.lib.Library;

/*
 * Fragment
 * Pirates shop - здесь можно покупать пиратов
 */
public class HireFragment extends AbstractPiratesTabFragment {

    /**
     * Kept after onCreateView so the hire callbacks, which run later, can reach the loading panel
     * and anchor their snackbars.
     */
    private View inflatedView;

    /**
     * Filled once in onCreateView; later changes come only from incrementAmount on items already
     * in the list, followed by notifyDataSetChanged.
     */
    PiratesAdapter piratesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflatedView = inflater.inflate(R.layout.fragment_piretes_tab1, container, false);
        Log.d("HireFragment", "onCreate");

        ListView lv = inflatedView.findViewById(R.id.piratesHireList);
        piratesAdapter = new PiratesAdapter(getActivity(), R.layout.pirate_hire_item);

        lv.setAdapter(piratesAdapter);

        // This is the context-taking form of getInstance, called before the pirate list is read;
        // the click handlers later use the no-argument form.
        User user = User.getInstance(getActivity().getApplicationContext());

        //init settings if null
        Settings settings = Settings.instance();
        // Settings is created only when no instance exists yet, so a second creation of this
        // fragment reuses the first one.
        if (settings == null) {
            Settings.initInstance(getActivity().getApplicationContext());
        }

        // A pirate whose getLibPirate() is null gets no row at all. This check also matters
        // because createFromUserList reads that library entry's fields.
        for (Pirate pirate : user.piratesManager().getPirateList()) {
            Library.LibPirate libPirate = pirate.getLibPirate();

            if (libPirate != null) {
                Log.d("hire", "name: " + libPirate.getName());

                piratesAdapter.add(PirateHireItem.createFromUserList(pirate));
            }
        }

        return inflatedView;
    }

    public void initPirates() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("piratesHire", "onViewCreated");

        getActivity().getCurrentFocus();
    }

    /**
     * A row model copied from one user pirate and its library entry. The field defaults are all
     * replaced by createFromUserList. Price and capacity are read from libItem on each call rather
     * than copied. amount starts from the pirate's count and afterwards changes only locally.
     */
    static class PirateHireItem {
        private Library.LibPirate libItem;

        private String logo = "@mipmap/pirate_icon_01";
        private String name = "Kidd";
        private int strength = 3;
        private int health = 3;
        private int productionPerHour = 10;
        private int amount = 0;

        static PirateHireItem createFromUserList (Pirate pirate) {
            Library.LibPirate libPirate = pirate.getLibPirate();

            PirateHireItem pirateHireItem = new PirateHireItem();

            pirateHireItem.libItem = libPirate;
            pirateHireItem.logo = libPirate.getLogo();
            pirateHireItem.name = App.t(libPirate.getName());
            pirateHireItem.strength = libPirate.getStrength();
            pirateHireItem.health = libPirate.getHealth();
            pirateHireItem.productionPerHour = libPirate.getProductionPerHour();
            pirateHireItem.amount = pirate.getAmount();

            return pirateHireItem;
        }

        /**
         * This getter and getCapacityAsString and getId need libItem to be set, which only
         * createFromUserList does.
         */
        public String getCostAsString () {
            return Integer.toString(libItem.getPrice());
        }

        public String getLogo () { return logo; }

        public String getName () { return name; }

        public int getStrength () { return strength; }

        public int getHealth () { return health; }

        public String getCapacityAsString () {
            return Integer.toString(libItem.getCapacity());
        }

        public int getProductionPerHour () { return productionPerHour; }

        // count of hired
        public void incrementAmount () {
            amount++;
        }

        public int getId () { return libItem.getId(); }

        public int getAmount () { return amount; }

        public void setAmount (int newValue) { amount = newValue; }
    }

    /**
     * One holder exists per inflated row view and is stored as that view's tag. Its inProcessing
     * flag therefore belongs to the row view and blocks a second hire from that row while a
     * request is pending.
     */
    public class PirateViewHolder {
        TextView titleTxt;
        TextView pirateStrength;
        TextView pirateHealth;
        TextView pirateUserAmount;
        TextView pirateProduction;
        TextView pirateCapacity;
        ImageView pirateLogo;

        Button btnHire;

        private boolean inProcessing = false;

        public void setInProcessing (boolean val) {
            inProcessing = val;
        }

        public boolean getInProcessing () {
            return inProcessing;
        }
    }

    /**
     * Rows are inflated from the layout id passed in. The add, addAll and getItem overrides only
     * delegate to ArrayAdapter.
     */
    private class PiratesAdapter extends ArrayAdapter<PirateHireItem> {

        private int layout;

        public PiratesAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            this.layout = resource;
        }

        @Override
        public void add(@Nullable PirateHireItem object) {
            super.add(object);
        }

        @Override
        public void addAll(@NonNull Collection<? extends PirateHireItem> collection) {
            super.addAll(collection);
        }

        @Nullable
        @Override
        public PirateHireItem getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row view has its child views looked up once and kept in a holder set as its
            // tag. A recycled row reuses that holder and only has its content rebound for the new
            // position.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);

                final PirateHireItem pirateItem = getItem(position);

                final PirateViewHolder pirateViewHolder = new PirateViewHolder();

                pirateViewHolder.titleTxt = convertView.findViewById(R.id.titleTxt);
                pirateViewHolder.pirateStrength = convertView.findViewById(R.id.pirateStrength);
                pirateViewHolder.pirateHealth = convertView.findViewById(R.id.pirateHealth);
                pirateViewHolder.pirateUserAmount = convertView.findViewById(R.id.pirateUserAmount);
                pirateViewHolder.pirateProduction = convertView.findViewById(R.id.pirateProduction);
                pirateViewHolder.pirateCapacity = convertView.findViewById(R.id.pirateCapacity);
                pirateViewHolder.pirateLogo = convertView.findViewById(R.id.pirateLogo);
                pirateViewHolder.btnHire = convertView.findViewById(R.id.btnPirateHire);

                attachPirateToViewHolder(pirateViewHolder, pirateItem);

                convertView.setTag(pirateViewHolder);
            } else {
                PirateViewHolder mainPirateViewHolder = (PirateViewHolder) convertView.getTag();

                // A recycled view without a holder tag is returned as it is, with its old content.
                if (mainPirateViewHolder != null) {
                    final PirateHireItem pirateItem = getItem(position);

                    attachPirateToViewHolder(mainPirateViewHolder, pirateItem);
                }
            }

            return convertView;
        }

        /**
         * Each call rewrites every text and sets a fresh click listener. The replaced listener
         * means a recycled row's button always acts on the item now bound to it.
         */
        void attachPirateToViewHolder (final PirateViewHolder pirateViewHolder, final PirateHireItem pirateHireItem) {
            if (pirateHireItem != null) {
                /*
                * on Hire sequense:
                *
                * 1) take cost
                * 2) send request
                * 3) set cooldown for hire btn
                * 4) after request completed: release btn cooldown and set data to pirates list
                * 5) rerender pirate list
                *
                * */

                pirateViewHolder.titleTxt.setText(App.t(pirateHireItem.getName()));
                pirateViewHolder.pirateStrength.setText(
                        App.t("T_HIRE_PIRATE_STRENGTH", Integer.toString(pirateHireItem.getStrength()))
                );
                pirateViewHolder.pirateHealth.setText(
                        App.t("T_HIRE_PIRATE_HEALTH", Integer.toString(pirateHireItem.getHealth()))
                );
                pirateViewHolder.pirateProduction.setText(
                    App.t("T_HIRE_PIRATE_PRODUCTION", Integer.toString(pirateHireItem.getProductionPerHour()))
                );
                pirateViewHolder.pirateCapacity.setText(
                        App.t("T_HIRE_PIRATE_CAPACITY", pirateHireItem.getCapacityAsString())
                );
                pirateViewHolder.pirateUserAmount.setText(
                        App.t("T_HIRE_PIRATE_AMOUNT", Integer.toString(pirateHireItem.getAmount()))
                );

                // The logo is stored as a resource name string and resolved by name within the
                // app's package. getIdentifier returns 0 when no such resource exists.
                int imageResource = getResources().getIdentifier(pirateHireItem.getLogo(), null, getActivity().getPackageName());
                pirateViewHolder.pirateLogo.setImageResource(imageResource);

                pirateViewHolder.btnHire.setText(
                        App.t("T_HIRE_PIRATE_BTN_HIRE", pirateHireItem.getCostAsString())
                );
                pirateViewHolder.btnHire.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("pirateHire", "click " + pirateHireItem.getName());

                        User user = User.getInstance();

                        // The food check comes before the busy check, so a row that is both busy
                        // and unaffordable shows the not-enough-food message.
                        if (!user.piratesManager().canHirePirate(pirateHireItem.getId())) {
                            Snackbar.make(inflatedView, App.t("T_SNACKBAR_NOT_ENOUGH_FOOD"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        } else {
                            // Without this flag, repeated taps during a pending request would take
                            // the cost and send a request each time.
                            if (pirateViewHolder.getInProcessing()) {
                                Log.d("pirateHire", "click " + pirateHireItem.getName() + " already");
                                if (inflatedView != null) {
                                    Snackbar.make(inflatedView, App.t("T_SNACKBAR_HIRING_ALREADY_IS_ACTIVE"), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            } else {
                                // The cost is taken locally before the request is sent, so it is
                                // already gone while the server answers. The no-data and error
                                // callbacks add the price back.
                                user.piratesManager().takeHireCost(pirateHireItem.getId());

                                // The panel is looked up in the fragment's view, not the row, so
                                // one panel is shared by all rows. Every callback hides it again.
                                inflatedView.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                                pirateViewHolder.setInProcessing(true);

                                ApiProvider apiProvider = ApiProvider.getInstance();
                                apiProvider.hirePirate(pirateHireItem.getId(), new ApiProvider.PirateHireCallback() {
                                    @Override
                                    public void onRequestComplete(HirePirateResponse response) {
                                        if (response.isResult()) {
                                            Snackbar.make(inflatedView, App.t("T_SNACKBAR_HIRING_SUCCESS"), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();

                                            // The count is raised only on the local item, for
                                            // example from 2 to 3. notifyDataSetChanged then
                                            // rebinds the visible rows so the amount text shows 3.
                                            pirateHireItem.incrementAmount();

                                            notifyDataSetChanged();
                                        }
                                        // A refused hire has brought the server's food back
                                        // through the reply's userInfo.
                                        inflatedView.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                                        // The busy mark is cleared whether or not the server
                                        // accepted the hire, so the button works again for the
                                        // next tap.
                                        pirateViewHolder.setInProcessing(false);
                                    }

                                    // With no answer, the cost taken above is given back.
                                    @Override
                                    public void onDataNotAvailable() {
                                        pirateViewHolder.setInProcessing(false);
                                        inflatedView.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                        // The price is added to the food the user has now, not to
                                        // a saved value. For example, with 40 food left after
                                        // paying 60, the user ends with 100.
                                        user.setFood(user.getFood() + pirateHireItem.libItem.getPrice());
                                    }

                                    // An error reply frees the row, hides the panel and refunds
                                    // the price in the same way as a missing reply.
                                    @Override
                                    public void onErrorResponse(String value) {
                                        pirateViewHolder.setInProcessing(false);
                                        inflatedView.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                                        user.setFood(user.getFood() + pirateHireItem.libItem.getPrice());
                                    }
                                });
                            }
                        }


                    }
                });
            }
        }
    }
}

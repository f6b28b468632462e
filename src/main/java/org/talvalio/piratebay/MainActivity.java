/*
 * Main game screen. A header shows the user's money, treasures, food, level and experience, and
 * below it is one screen chosen from the options menu. Plain screens are framework fragments
 * placed in content_main. Tabbed screens are support fragments in a ViewPager with a TabLayout,
 * and only one of these two areas is visible at a time. The activity is the User's change and
 * events listener: a value change redraws the header and new events show as a snackbar. It also
 * starts StateService, reports resume and pause to App, and asks App for a state update on each
 * resume.
 */
package org.talvalio.piratebay;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.talvalio.piratebay.api.request.response.state.Event;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.fragment.BattleFragment;
import org.talvalio.piratebay.fragment.BattlesFragment;
import org.talvalio.piratebay.fragment.FaqFragment;
import org.talvalio.piratebay.fragment.HistoryFragment;
import org.talvalio.piratebay.fragment.NotEnoughPayoutFragment;
import org.talvalio.piratebay.fragment.OffersFragment;
import org.talvalio.piratebay.fragment.ReferralsFragment;
import org.talvalio.piratebay.fragment.SettingsFragment;
import org.talvalio.piratebay.fragment.payouts.PayoutHistoryFragment;
import org.talvalio.piratebay.fragment.payouts.StartPayoutFragment;
import org.talvalio.piratebay.fragment.pirates.AbstractPiratesTabFragment;
import org.talvalio.piratebay.fragment.pirates.GoldProcessingFragment;
import org.talvalio.piratebay.fragment.pirates.HireFragment;
import org.talvalio.piratebay.service.StateService;

/**
 * Holds the user's header and every screen: framework fragments go into content_main, the tabbed
 * screens (support fragments) into the pager. The action bar's menu opens the screens.
 */
public class MainActivity extends AppCompatActivity implements User.ChangeListener, User.EventsListener {
    /**
     * The payouts page opens at the minimum NotEnoughPayoutFragment's layout shows.
     */
    private static final int MIN_PAYOUT_TREASURES = 500;

    /**
     * Menu titles; an item's id is its index here.
     */
    private static final String[] SCREENS = {"T_MENU_BATTLE", "T_MENU_BATTLES", "T_MENU_PIRATES",
            "T_MENU_OFFERS", "T_MENU_PAYOUTS", "T_MENU_HISTORY", "T_MENU_REFERRALS", "T_MENU_FAQ",
            "T_MENU_SETTINGS"};

    private TextView header;
    /**
     * tabs, pager and content are looked up in onCreate and stay null until then, which
     * onAttachFragment checks for.
     */
    private TabLayout tabs;
    private ViewPager pager;
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        header = findViewById(R.id.header);
        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        content = findViewById(R.id.content_main);

        // Binds the tab titles to the pager adapter's page titles, so each adapter that showTabs
        // sets brings its own tab row.
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getItem returns the stored instance, so this is the same fragment the pager
                // shows; only pirates tabs are told they became active.
                android.support.v4.app.Fragment tab = ((TabsAdapter) pager.getAdapter()).getItem(position);
                if (tab instanceof AbstractPiratesTabFragment) {
                    ((AbstractPiratesTabFragment) tab).activate();
                }
            }
        });

        // The context form of getInstance is used here; renderHeader and openScreen later call
        // User.getInstance() with no argument.
        User user = User.getInstance(getApplicationContext());
        user.setChangeListener(this);
        user.setEventsListener(this);
        renderHeader();

        // StartService runs on every create; if the service is already running, Android delivers
        // another start command and does not create a second instance.
        startService(new Intent(this, StateService.class));
        // Fresh starts open screen 0. After a recreation, the fragment manager restores
        // content_main itself.
        if (savedInstanceState == null) {
            openScreen(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activityResumed and activityPaused bracket the time this screen is in front.
        App.activityResumed();
        App.updateState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.activityPaused();
    }

    /**
     * The launcher waits beneath this screen, so Back closes both.
     */
    @Override
    public void onBackPressed() {
        // finishAffinity finishes this activity and the activities below it in the task that share
        // its affinity, so Back does not return to the launcher.
        finishAffinity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and order equal its index in SCREENS, and onOptionsItemSelected passes
        // the id straight to openScreen; for example, "T_MENU_PAYOUTS" is id 4.
        for (int i = 0; i < SCREENS.length; i++) {
            menu.add(Menu.NONE, i, i, App.t(SCREENS[i]));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        openScreen(item.getItemId());
        return true;
    }

    /**
     * Tabbed screens get new fragment instances on each call, while the other screens come from
     * getInstance; an id outside 0..8 matches no case and changes nothing.
     */
    void openScreen(int screen) {
        switch (screen) {
            case 0: showFragment(BattleFragment.getInstance()); break;
            case 1: showFragment(BattlesFragment.getInstance()); break;
            case 2:
                showTabs(new String[]{"T_TAB_PIRATES_HIRE", "T_TAB_PIRATES_PROCESSING"},
                        new HireFragment(), new GoldProcessingFragment());
                break;
            case 3: showFragment(OffersFragment.getInstance()); break;
            case 4:
                // With 499 treasures the payouts item opens NotEnoughPayoutFragment; with 500 it
                // opens the withdrawal and history tabs.
                if (User.getInstance().getTreasures() < MIN_PAYOUT_TREASURES) {
                    showFragment(NotEnoughPayoutFragment.getInstance());
                } else {
                    showTabs(new String[]{"T_TAB_PAYOUTS_WITHDRAWAL", "T_TAB_PAYOUTS_HISTORY"},
                            new StartPayoutFragment(), new PayoutHistoryFragment());
                }
                break;
            case 5: showFragment(HistoryFragment.getInstance()); break;
            case 6: showFragment(ReferralsFragment.getInstance()); break;
            case 7: showFragment(FaqFragment.getInstance()); break;
            case 8: showFragment(SettingsFragment.getInstance()); break;
        }
    }

    private void showFragment(Fragment fragment) {
        // commit is asynchronous; once the new fragment attaches, onAttachFragment hides the tabs
        // and shows content_main.
        getFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    /**
     * A fragment put into content_main, by the menu or by a screen itself, shows in place of the
     * tabs. Fragments restored before onCreate finds the views show there already.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (pager == null) return;
        // Clearing the adapter removes the tab fragments, just as replacing it does.
        pager.setAdapter(null);
        tabs.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    private void showTabs(String[] titles, android.support.v4.app.Fragment... fragments) {
        // A framework fragment left in content_main is removed so it does not stay attached behind
        // the tabs; removing it does not call onAttachFragment, so the tabs stay visible.
        Fragment current = getFragmentManager().findFragmentById(R.id.content_main);
        if (current != null) {
            getFragmentManager().beginTransaction().remove(current).commit();
        }
        content.setVisibility(View.GONE);
        tabs.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);
        // Uses the support fragment manager because the tab fragments are support fragments,
        // unlike the ones showFragment places.
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager(), titles, fragments));
    }

    private void renderHeader() {
        User user = User.getInstance();
        // T_HEADER_STATUS takes six values in this order: money, treasures, food, level,
        // experience and the experience the next level needs.
        header.setText(App.t("T_HEADER_STATUS", user.getMoneyAsString(), user.getTreasuresAsString(),
                user.getFoodAsString(), user.getLevelAsString(), user.getExpAsString(),
                user.nextLevelExperienceAsString()));
    }

    /**
     * Each change callback ignores previousValue and redraws the whole header.
     */
    @Override
    public void onMoneyChanged(Integer previousValue) {
        renderHeader();
    }

    @Override
    public void onTreasuresChanged(Integer previousValue) {
        renderHeader();
    }

    @Override
    public void onExperienceChanged(Integer previousValue) {
        renderHeader();
    }

    @Override
    public void onLevelChanged(Integer previousValue) {
        renderHeader();
    }

    @Override
    public void onFoodChanged(Integer previousValue) {
        renderHeader();
    }

    @Override
    public void onNewEvents(List<Event> list) {
        // Each event's type is a translation key, and the translated names are joined with ", ";
        // for example, two events give "A, B". An empty list still shows the snackbar.
        List<String> types = new ArrayList<>();
        for (Event event : list) {
            types.add(App.t(event.getType()));
        }
        Snackbar.make(content, App.t("T_SNACKBAR_NEW_EVENTS", String.join(", ", types)), Snackbar.LENGTH_LONG).show();
    }

    /**
     * The tabs of one screen. A new adapter removes the fragments of the one it replaces.
     */
    private static class TabsAdapter extends FragmentStatePagerAdapter {
        /**
         * titles and fragments are parallel arrays; getCount uses fragments.length, so titles
         * needs at least that many entries.
         */
        private final String[] titles;
        private final android.support.v4.app.Fragment[] fragments;

        TabsAdapter(FragmentManager fm, String[] titles, android.support.v4.app.Fragment[] fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Returns the instance given to the constructor rather than making a new one, which
            // lets onPageSelected reach the fragment shown.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return App.t(titles[position]);
        }
    }
}

package org.talvalio.piratebay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.talvalio.piratebay.adapter.AdAdapter;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.AuthResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.fragment.BattleFragment;
import org.talvalio.piratebay.fragment.FaqFragment;
import org.talvalio.piratebay.fragment.NotEnoughPayoutFragment;
import org.talvalio.piratebay.fragment.battle.BattleResultFragment;
import org.talvalio.piratebay.fragment.battle.RivalFoundFragment;
import org.talvalio.piratebay.server.GameServer;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.storage.Storage;

/**
 * Each screen's job, run as a user runs it against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = Harness.startServer(2);
    }

    @After
    public void stop() {
        Harness.stopServer();
    }

    private static Fragment screen(MainActivity main) {
        // The fragment shown in content_main is taken as the current screen.
        return main.getFragmentManager().findFragmentById(R.id.content_main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The button with this text in a view's tree.
     */
    private static Button button(View root, String label) {
        // A depth-first search that returns the first Button whose text equals the label, or null.
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Scrolls a list row by row to the button with this text.
     */
    private static Button rowButton(ListView list, String label) {
        // A ListView only makes views for the rows near its selection. Each position is selected
        // and laid out before the search, and the method throws if no row has the button.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            Harness.settle();
            Button found = button(list, label);
            if (found != null) return found;
        }
        throw new AssertionError("no row button " + label);
    }

    private static String userId(MainActivity main) {
        // The game saves its user id under "user_id". Storage.load brings it back as the class it
        // was saved as, so it is cast to String.
        return (String) Storage.load(main, "user_id");
    }

    @Test
    public void findATargetFightAndSeeTheResult() throws Exception {
        // The rival is registered first, so the search has someone to find.
        String rival = Harness.registerRival();
        ActivityController<MainActivity> game = Harness.startGame();
        MainActivity main = game.get();
        // Gives the player two of pirate 3 on the server before the fight.
        server.player(userId(main)).pirates.put(3, 2);

        assertTrue(screen(main) instanceof BattleFragment);
        main.findViewById(R.id.startBattle).performClick();
        // The rival is found while the game is in the background.
        game.pause().stop().saveInstanceState(new Bundle());
        // waitFor idles the main looper, so the answer arrives while the activity is stopped.
        Harness.waitFor(() -> screen(main) instanceof RivalFoundFragment);
        game.start().resume();
        // The found rival's food, 200, is shown.
        assertEquals("200", text(screen(main).getView(), R.id.availableFood));

        // A refused fight gives the buttons back.
        server.player(userId(main)).energy = 0;
        // With energy set to 0, the server refuses the fight.
        main.findViewById(R.id.btnStartFight).performClick();
        Harness.waitFor(() -> main.findViewById(R.id.btnStartFight).isEnabled());
        assertTrue(main.findViewById(R.id.btnSearchNext).isEnabled());
        // Energy is restored so the next attempt succeeds.
        server.player(userId(main)).energy = 5;

        main.findViewById(R.id.btnStartFight).performClick();
        Harness.waitFor(() -> screen(main) instanceof BattleResultFragment);
        View result = screen(main).getView();
        assertEquals(App.t("T_FIGHT_RESULT_WIN"), text(result, R.id.battleResultValue));
        // Two gunners and a cabin boy carry 130 food off the rival's 200.
        assertEquals("130", text(result, R.id.rewardResultFood));
        // The player's starting 200 food plus the 130 taken gives 330, and the rival's 200 minus
        // 130 leaves 70.
        assertEquals(Integer.valueOf(330), User.getInstance().getFood());
        assertEquals(70, server.player(rival).food);
        assertTrue(text(main.getWindow().getDecorView(), R.id.header).contains("10/100"));

        // Rebuilt by the system, as on a rotation, the result screen shows the same fight.
        game.recreate();
        // The food is read from the recreated activity that game.get() now returns.
        assertEquals("130", text(screen(game.get()).getView(), R.id.rewardResultFood));
    }

    @Test
    public void hireAPirateAndSeeItsCountAndTheFood() throws Exception {
        MainActivity main = Harness.startGame().get();
        // Menu index 2 opens the hire screen, with gold processing on its second page.
        Harness.open(main, 2);

        // The hire button is labelled with the pirate's cost. Paying 150 out of the starting 200
        // food leaves 50.
        Button hire = rowButton((ListView) main.findViewById(R.id.piratesHireList), App.t("T_HIRE_PIRATE_BTN_HIRE", "150"));
        hire.performClick();
        // Waits until the server records pirate 2, then settles so the row redraws.
        Harness.waitFor(() -> server.player(userId(main)).pirates.get(2) != null);
        Harness.settle();

        assertEquals(Integer.valueOf(50), User.getInstance().getFood());
        // The row that was hired from now shows a count of 1 and still has its logo.
        assertEquals(App.t("T_HIRE_PIRATE_AMOUNT", "1"), text((View) hire.getParent(), R.id.pirateUserAmount));
        assertNotNull(((ImageView) ((View) hire.getParent().getParent()).findViewById(R.id.pirateLogo)).getDrawable());
        assertTrue(text(main.getWindow().getDecorView(), R.id.header).contains("50"));

        // With the server out of reach, the 50 food a cabin boy costs comes back.
        View loading = main.findViewById(R.id.loadingPanel);
        // The cabin boy's button is labelled with its cost of 50.
        Button hireCabinBoy = rowButton((ListView) main.findViewById(R.id.piratesHireList), App.t("T_HIRE_PIRATE_BTN_HIRE", "50"));
        String live = System.getProperty("piratebay.server");
        // serve binds a free loopback port and points the app at it. stop(0) closes it at once, so
        // the next request fails to connect.
        Harness.serve(() -> "").stop(0);
        hireCabinBoy.performClick();
        Harness.waitFor(() -> loading.getVisibility() == View.GONE);
        // After the failed request, the food is 50 again.
        assertEquals(Integer.valueOf(50), User.getInstance().getFood());
        System.setProperty("piratebay.server", live);

        // A hire the server refuses hides the loading panel and shows the server's food.
        server.player(userId(main)).food = 0;
        // With the server's food set to 0, the hire is refused.
        hireCabinBoy.performClick();
        Harness.waitFor(() -> loading.getVisibility() == View.GONE);
        // The client now shows the server's 0 rather than its own earlier 50.
        assertEquals(Integer.valueOf(0), User.getInstance().getFood());
        assertEquals(Integer.valueOf(1), server.player(userId(main)).pirates.get(1));
    }

    @Test
    public void processGold() throws Exception {
        MainActivity main = Harness.startGame().get();
        Harness.open(main, 2);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager switches to its second page, where gold is processed.
        Harness.settle();

        Button process = (Button) main.findViewById(R.id.btnProcessing);
        // The button shows the player's 100 money.
        assertEquals("100", process.getText().toString());
        process.performClick();
        // Processing spends all of it, so the test waits until money reaches 0.
        Harness.waitFor(() -> User.getInstance().getMoney() == 0);

        // The server's queue value for the 100 processed gold is 10.
        assertEquals(10, server.player(userId(main)).queue);
        assertEquals(App.t("T_GOLD_QUEUE_CURRENT_PRODUCTION", "100"), text(main.getWindow().getDecorView(), R.id.currentProcessingGold));

        // This button leaves the processing page for the offers list.
        main.findViewById(R.id.btnToOffers).performClick();
        Harness.settle();
        assertTrue(main.findViewById(R.id.menuList).isShown());
        assertFalse(main.findViewById(R.id.pager).isShown());
    }

    @Test
    public void startAWithdrawalAndSeeItInThePayoutHistory() throws Exception {
        MainActivity main = Harness.startGame().get();
        Harness.open(main, 4);
        // With 0 treasures, the payout menu item shows NotEnoughPayoutFragment.
        assertTrue(screen(main) instanceof NotEnoughPayoutFragment);
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.valuePayoutCurrentTreasures));

        // The treasures arrive with the next start.
        server.player(userId(main)).treasures = 2000;
        // A new start, so the 2000 treasures are loaded from the server.
        Harness.resetSingletons();
        MainActivity rich = Harness.startGame().get();
        Harness.open(rich, 4);
        EditText account = (EditText) rich.findViewById(R.id.withdrawalAccount);
        // Typed as the on-screen keyboard does, with no key events.
        account.setText("P1234567");
        // Typing the account alone must enable the button.
        Button startWithdrawal = (Button) rich.findViewById(R.id.btnStartWIthdrawal);
        assertTrue(startWithdrawal.isEnabled());
        startWithdrawal.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed withdrawal reaches the server, leaving 2000 minus 1050, which is 950.
        Harness.waitFor(() -> server.player(userId(rich)).withdrawals.size() == 1);
        assertEquals(950, server.player(userId(rich)).treasures);
        // Adds 30 more withdrawals of 2001 to 2030 under the server's lock, which makes 31 in the
        // history.
        synchronized (server) {
            for (int amount = 2001; amount <= 2030; amount++) {
                server.player(userId(rich)).withdrawals.add(new JSONObject().fluentPut("type", "paypal")
                        .fluentPut("amount", amount).fluentPut("createTimestamp", 0L).fluentPut("status", "done"));
            }
        }

        // The history is cached for a minute in the process; a new start reads it afresh.
        Harness.resetSingletons();
        // A start without the reset would still show the cached one-row history.
        MainActivity later = Harness.startGame().get();
        Harness.open(later, 4);
        ((ViewPager) later.findViewById(R.id.pager)).setCurrentItem(1);
        ListView withdrawals = (ListView) later.findViewById(R.id.withdrawalsList);
        // All 31 rows must be loaded before the rows are inspected.
        Harness.waitFor(() -> withdrawals.getAdapter().getCount() == 31);
        Harness.settle();
        // The top row is the real 1050 withdrawal.
        assertTrue(text(withdrawals.getChildAt(0), R.id.withdrawalItemTitle).contains("1050"));

        // Scrolled row by row to the end, recycled rows show their own withdrawals.
        for (int position = 1; position <= 30; position++) {
            // The positions are selected one at a time so that every row in between is laid out.
            withdrawals.setSelection(position);
            Harness.settle();
        }
        // The first visible position is past the number of row views, so the rows shown now reuse
        // views made for earlier ones.
        assertTrue(withdrawals.getFirstVisiblePosition() > withdrawals.getChildCount());
        for (int i = 0; i < withdrawals.getChildCount(); i++) {
            // Position p shows amount 2000 + p; position 5, for instance, shows 2005.
            String amount = Integer.toString(2000 + withdrawals.getFirstVisiblePosition() + i);
            assertTrue(amount, text(withdrawals.getChildAt(i), R.id.withdrawalItemTitle).contains(amount));
        }
    }

    @Test
    public void historyListsTheCreditedGold() throws Exception {
        MainActivity main = Harness.startGame().get();
        Harness.open(main, 5);
        // Menu index 5 is the history, which holds one credited entry of 100 with the gate bonus
        // title.
        ListView history = (ListView) main.findViewById(R.id.historyList);
        Harness.waitFor(() -> history.getAdapter().getCount() == 1);
        Harness.settle();

        View row = history.getChildAt(0);
        assertEquals("100", text(row, R.id.historyItemAddAmount));
        assertEquals(App.t("T_GATE_BONUS"), text(row, R.id.gateTitle));

        // Leaving and reopening the screen loads the history again.
        Harness.open(main, 0);
        Harness.open(main, 5);
        Harness.waitFor(() -> ((ListView) main.findViewById(R.id.historyList)).getAdapter().getCount() > 0);
        // Lets the request's answer arrive.
        Thread.sleep(500);
        Harness.settle();
        // Still one row after the second answer arrives, so the reload does not add to the first
        // load's rows.
        assertEquals(1, ((ListView) main.findViewById(R.id.historyList)).getAdapter().getCount());
    }

    @Test
    public void faqAnswersWithTheUserId() throws Exception {
        MainActivity main = Harness.startGame().get();
        Harness.open(main, 7);
        ListView faq = (ListView) main.findViewById(R.id.faqList);

        // Menu index 7 is the FAQ. Its fourth answer carries the user id, and reopening the screen
        // still shows four entries.
        assertEquals(4, faq.getAdapter().getCount());
        String answer = ((FaqFragment.FaqElement) faq.getAdapter().getItem(3)).getDescription();
        assertTrue(answer, answer.contains(userId(main)));

        Harness.open(main, 0);
        Harness.open(main, 7);
        assertEquals(4, ((ListView) main.findViewById(R.id.faqList)).getAdapter().getCount());
    }

    @Test
    public void referralShareSendsTheLink() throws Exception {
        MainActivity main = Harness.startGame().get();
        Harness.open(main, 6);
        main.findViewById(R.id.shareButton).performClick();

        // The share button starts a chooser. The intent it wraps has the referral link, ending in
        // /b/ and the user id, in EXTRA_TEXT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/b/" + userId(main)));
    }

    @Test
    public void languageChangesToRussianAfterTheRestart() throws Exception {
        ActivityController<MainActivity> first = Harness.startGame();
        // Kept because the launcher must be torn down by hand below.
        ActivityController<LauncherActivity> entry = Harness.launcher;
        MainActivity main = first.get();
        Harness.open(main, 8);
        ((Spinner) main.findViewById(R.id.spinner_langs)).setSelection(0);
        // Selecting position 0 in the language spinner brings up a confirmation dialog.
        Harness.settle();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        // Confirming starts the launcher again.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());

        // As Android would: CLEAR_TOP returns to the launcher still in the task, removing the main
        // screen above it, and starts the launcher anew.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The launcher is still in the task, which is the case CLEAR_TOP acts on.
        assertFalse(entry.get().isFinishing());
        first.pause().stop().destroy();
        entry.pause().stop().destroy();
        // The restart intent runs through a new launcher to the main screen.
        MainActivity restarted = Harness.startGame(restart).get();
        assertEquals("ru", Settings.instance().getLocalization().currentLang());
        // The header now holds a Cyrillic letter, and the settings screen still builds after the
        // restart.
        assertTrue(text(restarted.getWindow().getDecorView(), R.id.header).matches("(?s).*[А-я].*"));
        Harness.open(restarted, 8);
        assertNotNull(restarted.findViewById(R.id.spinner_langs));
    }

    @Test
    public void offersMenuPlaysAVideoAndCreditsTheReward() throws Exception {
        ActivityController<MainActivity> controller = Harness.startGame();
        MainActivity main = controller.get();
        // Ads found before a listener is set are dropped.
        new AdAdapter(main).init();
        // Menu index 3 is the offers list. Its entry count is noted so the reopening below can be
        // compared with it.
        Harness.settle();
        Harness.open(main, 3);
        int entries = ((ListView) main.findViewById(R.id.menuList)).getAdapter().getCount();
        Harness.open(main, 0);
        Harness.open(main, 3);
        // The same count after reopening shows that entries are not added twice.
        assertEquals(entries, ((ListView) main.findViewById(R.id.menuList)).getAdapter().getCount());
        rowButton((ListView) main.findViewById(R.id.menuList), App.t("T_BTN_OFFER_ADCEL_VIDEO")).performClick();
        // The video reward takes money from the starting 100 to 110, and the available videos drop
        // to 4 on both the server and the client.
        Harness.waitFor(() -> User.getInstance().getMoney() == 110);
        assertEquals(4, server.player(userId(main)).availableVideoCount);
        assertEquals(Integer.valueOf(4), User.getInstance().getAvailableVideoCount());

        // The closed video relaunches the main screen with its own intent. As Android would with
        // a singleTop main screen on top, the open one takes it.
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        // The relaunch names MainActivity, and the manifest gives it singleTop.
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                main.getPackageManager().getActivityInfo(relaunch.getComponent(), 0).launchMode);
        // newIntent hands the intent to the open activity instead of building a new one.
        controller.newIntent(relaunch);
        Harness.open(main, 0);
        Harness.open(main, 3);
        assertNotNull(main.findViewById(R.id.menuList));
    }

    @Test
    public void theReferrerReachesTheServerAfterAuth() throws Exception {
        // The referrer is broadcast before the game starts, so it is stored and waits for the
        // first auth.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=friend"));
        Harness.settle();

        MainActivity main = Harness.startGame().get();
        Harness.waitFor(() -> !server.stats(userId(main)).isEmpty());
        // The server's first stats entry for the user is the referrer.
        assertEquals("referrer=utm_source=friend", server.stats(userId(main)).get(0));

        // A later auth, as on a restart, does not send it again.
        AtomicBoolean again = new AtomicBoolean();
        // A second auth, run straight through ApiProvider.
        ApiProvider.getInstance().auth(new ApiProvider.AuthCallback() {
            @Override public void onRequestComplete(AuthResponse data) { again.set(true); }
            @Override public void onDataNotAvailable() { }
            @Override public void onErrorResponse(String message) { }
        });
        Harness.waitFor(again::get);
        // Gives any further stats request time to arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(1, server.stats(userId(main)).size());
    }

    @Test
    public void updateStateShowsServerEventsAndClearsThem() throws Exception {
        MainActivity main = Harness.startGame().get();
        GameServer.Player player = server.player(userId(main));
        synchronized (server) {
            // The event is added under the server's lock.
            player.events.add(new JSONObject().fluentPut("id", 7).fluentPut("type", "T_EVENT_WITHDRAWAL"));
        }

        // A forced update fetches state at once, whatever the poll timer says.
        App.updateState(true);
        Harness.waitFor(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(App.t("T_SNACKBAR_NEW_EVENTS", App.t("T_EVENT_WITHDRAWAL")),
                text(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        // The server's event list is read under its lock until it is empty, which shows the shown
        // events were cleared.
        Harness.waitFor(() -> {
            synchronized (server) {
                return player.events.isEmpty();
            }
        });
        assertFalse(main.isFinishing());
    }
}

/*
 * Robolectric test that the payout start button is enabled only when the account has at least four
 * characters and the player's treasures cover the chosen option's cost. The player is given 2100
 * treasures on the server, then the game is started again so the screen reads that balance. Each
 * step changes the account, type or amount and checks both the error label and the button.
 */
package org.talvalio.piratebay.fragment.payouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talvalio.piratebay.App;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.MainActivity;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class StartPayoutTest {
    private MainActivity main;

    @After
    public void stop() {
        Harness.stopServer();
    }

    private void type(String account) {
        EditText field = (EditText) main.findViewById(R.id.withdrawalAccount);
        field.setText(account);
        // A key-up is sent after setting the text so that anything reacting to key events sees the
        // new account.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
    }

    private void pick(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        // Lets the selection take effect before the next check reads the screen.
        Harness.settle();
    }

    /** Whether the start button is enabled, checking the error label agrees with the treasures. */
    private boolean startEnabled(boolean enoughTreasures) {
        TextView error = (TextView) main.findViewById(R.id.errorMesage);
        // The label depends only on treasures: with "abc" and enough treasures it stays hidden
        // while the button is still disabled.
        assertEquals(enoughTreasures ? View.GONE : View.VISIBLE, error.getVisibility());
        if (!enoughTreasures) assertEquals(App.t("T_TAB_W_PAYOUTS_ERR_NOT_ENOUGH_GOLD"), error.getText().toString());
        return main.findViewById(R.id.btnStartWIthdrawal).isEnabled();
    }

    @Test
    public void startNeedsAnAccountOfFourCharactersAndTreasuresCoveringTheCost() throws Exception {
        Harness.startServer(2);
        MainActivity first = Harness.startGame().get();
        Harness.server.player((String) Storage.load(first, "user_id")).treasures = 2100;
        // Reset so the second start loads the 2100 treasures afresh instead of reusing state from
        // the first start.
        Harness.resetSingletons();
        main = Harness.startGame().get();
        Harness.open(main, 4);

        // Payeer 1.00 costs 1050.
        type("abc");
        // 1050 is within 2100, so only the three-character account keeps the button off.
        assertFalse(startEnabled(true));
        // Payeer 2.00 costs 2100, all the treasures.
        pick(R.id.withdrawalAmountSpinner, 1);
        type("abcd");
        // A cost equal to the whole balance (2100 of 2100) still counts as enough.
        assertTrue(startEnabled(true));
        pick(R.id.withdrawalAmountSpinner, 2);
        // Amount position 2 costs 5250, more than 2100, so the error shows and the button is off.
        assertFalse(startEnabled(false));
        // Food 30000 at 0.06 costs 1800, where Payeer's third amount cost 5250.
        pick(R.id.withdrawalTypeSpinner, 2);
        // The amount is picked again after the type changes; for food, position 2 is 30000 × 0.06
        // = 1800, which 2100 covers.
        pick(R.id.withdrawalAmountSpinner, 2);
        assertTrue(startEnabled(true));
    }
}

/*
 * Robolectric test of how history rows show items added to the local game server's player. The
 * gate `T_GATE_VIDEO` with amount 15 is shown translated and gets the video offer title. The
 * one-character gate `V` with amount 16 keeps its raw text, even though an English entry exists
 * for it, and gets an empty title.
 */
package org.talvalio.piratebay.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.talvalio.piratebay.App;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.MainActivity;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.server.GameServer;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class HistoryRowsTest {

    @After
    public void stop() {
        // Runs after each test, so the server started inside the test does not outlive it.
        Harness.stopServer();
    }

    /**
     * Builds a history entry with a fixed id of 9, an empty title, the given gate and amount (as a
     * string), and the current time as its date.
     */
    private static JSONObject item(String gate, String amount) {
        return new JSONObject().fluentPut("id", 9).fluentPut("title", "").fluentPut("amount", amount)
                .fluentPut("gate", gate).fluentPut("date", System.currentTimeMillis());
    }

    /**
     * Reads a row's label by view id as plain text; the cast fails if that id is not a TextView in
     * the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void longGatesAreTranslatedAndSmallAmountsTitledAsVideos() throws Exception {
        GameServer server = Harness.startServer(2);
        MainActivity main = Harness.startGame().get();
        // A one-character key, so that translating such a gate would show.
        Settings.instance().getLocalization().getTranslations().getEn().put("V", "Vessel");
        // Proves the translation exists, so the later raw `V` in the row shows the list chose not
        // to translate it rather than lacking the key.
        assertEquals("Vessel", App.t("V"));
        GameServer.Player player = server.player((String) Storage.load(main, "user_id"));
        // The player's history is changed under the server's monitor, the same lock these tests
        // take whenever they touch player data the server serves.
        synchronized (server) {
            player.history.add(item("T_GATE_VIDEO", "15"));
            player.history.add(item("V", "16"));
        }

        Harness.open(main, 5);
        ListView list = (ListView) main.findViewById(R.id.historyList);
        // After the sign-up bonus.
        Harness.waitFor(() -> list.getAdapter().getCount() == 3);
        // A null convertView makes the adapter build a fresh row rather than reuse one.
        View video = list.getAdapter().getView(1, null, list);
        assertEquals(App.t("T_GATE_VIDEO"), text(video, R.id.gateTitle));
        assertEquals(App.t("T_OFFER_TITLE_VIDEO"), text(video, R.id.historyItemTitle));
        View plain = list.getAdapter().getView(2, null, list);
        assertEquals("V", text(plain, R.id.gateTitle));
        assertEquals("", text(plain, R.id.historyItemTitle));
    }
}

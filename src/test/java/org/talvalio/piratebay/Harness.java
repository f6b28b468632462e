package org.talvalio.piratebay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.data.DataProvider;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.data.source.local.UserLocalDataSource;
import org.talvalio.piratebay.fragment.BattleFragment;
import org.talvalio.piratebay.fragment.BattlesFragment;
import org.talvalio.piratebay.fragment.FaqFragment;
import org.talvalio.piratebay.fragment.HistoryFragment;
import org.talvalio.piratebay.fragment.NotEnoughPayoutFragment;
import org.talvalio.piratebay.fragment.OffersFragment;
import org.talvalio.piratebay.fragment.ReferralsFragment;
import org.talvalio.piratebay.fragment.SettingsFragment;
import org.talvalio.piratebay.server.GameServer;
import org.talvalio.piratebay.settings.Settings;

/**
 * Runs the game under Robolectric against the server stand-in on loopback. Robolectric keeps
 * static fields between tests, so every start drops the game's singletons first.
 */
public final class Harness {
    public static GameServer server;
    /**
     * The last start's launcher, which stays beneath its main screen.
     */
    public static ActivityController<LauncherActivity> launcher;

    private Harness() {
    }

    /**
     * A fresh process state and a fresh server that the app is pointed at.
     */
    public static GameServer startServer(int bundleVersion) throws Exception {
        resetSingletons();
        server = GameServer.start(0, new File("src/main/assets"), bundleVersion);
        System.setProperty("piratebay.server", server.url());
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /**
     * A server of the test's own on loopback that the app is pointed at; each request is answered
     * with reply's text.
     */
    public static HttpServer serve(Supplier<String> reply) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        System.setProperty("piratebay.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return http;
    }

    /**
     * Launches the game as a user would and returns its main screen.
     */
    public static ActivityController<MainActivity> startGame() {
        return startGame(null);
    }

    /**
     * Launches the game with this intent and returns its main screen.
     */
    public static ActivityController<MainActivity> startGame(Intent launch) {
        launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        waitFor(() -> shadowOf(launcher.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * Idles the main looper, where Volley delivers its answers, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Moves the looper's clock too, so posted frames and layouts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits in real time, without idling the main looper, for a count to reach the expected value,
     * then checks that it stays there.
     */
    public static void expectCount(int expected, IntSupplier count) throws InterruptedException {
        for (int i = 0; i < 50 && count.getAsInt() < expected; i++) Thread.sleep(100);
        Thread.sleep(200);
        assertEquals(expected, count.getAsInt());
    }

    /**
     * Opens a screen from the action bar menu and lets it lay out.
     */
    public static void open(MainActivity main, int screen) {
        shadowOf(main).clickMenuItem(screen);
        settle();
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Registers another user straight with the server, as a second device would, and returns its id.
     */
    public static String registerRival() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("x-no-auth", "1");
        connection.getOutputStream().write("{\"params\":{\"deviceId\":\"random:1\"},\"method\":\"registration\"}"
                .getBytes(StandardCharsets.UTF_8));
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.alibaba.fastjson.JSON.parseObject(reply).getJSONObject("response").getString("userId");
    }

    public static void resetSingletons() throws Exception {
        Class<?>[] singletons = {ApiProvider.class, User.class, Settings.class, UserLocalDataSource.class,
                DataProvider.class, BattleFragment.class, BattlesFragment.class, FaqFragment.class,
                HistoryFragment.class, NotEnoughPayoutFragment.class, OffersFragment.class,
                ReferralsFragment.class, SettingsFragment.class};
        for (Class<?> type : singletons) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field lastUpdate = App.class.getDeclaredField("lastUpdateTimestamp");
        lastUpdate.setAccessible(true);
        lastUpdate.set(null, 0L);
    }
}

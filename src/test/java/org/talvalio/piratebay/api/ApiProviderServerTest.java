/*
 * Runs registration and then auth through ApiProvider against the Harness server and checks what
 * they leave in Storage. Each callback sets an AtomicReference, and the test waits for it before
 * the next step, so auth starts only after registration has answered. The stored user info must
 * match the server's record for the same player.
 */
package org.talvalio.piratebay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.api.request.response.AuthResponse;
import org.talvalio.piratebay.api.request.response.RegisterResponse;
import org.talvalio.piratebay.api.request.response.user.UserInfo;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class ApiProviderServerTest {

    @After
    public void stop() {
        Harness.stopServer();
    }

    @Test
    public void registrationThenAuthStoreTheUser() throws Exception {
        Harness.startServer(1);
        Context context = RuntimeEnvironment.getApplication();
        ApiProvider api = ApiProvider.instance(context);
        AtomicReference<RegisterResponse> registered = new AtomicReference<>();
        AtomicReference<AuthResponse> authorized = new AtomicReference<>();

        api.registration("random:-6197691193394753", new ApiProvider.RegisterCallback() {
            @Override public void onRequestComplete(RegisterResponse data) { registered.set(data); }
            // The failure callbacks record nothing, so a failed call leaves the reference null and
            // the wait below unmet.
            @Override public void onDataNotAvailable() { }
            @Override public void onErrorResponse(String message) { }
        });
        Harness.waitFor(() -> registered.get() != null);
        api.auth(new ApiProvider.AuthCallback() {
            @Override public void onRequestComplete(AuthResponse data) { authorized.set(data); }
            @Override public void onDataNotAvailable() { }
            @Override public void onErrorResponse(String message) { }
        });
        Harness.waitFor(() -> authorized.get() != null);

        // The id returned by registration must be the one Storage now holds, and it is the key for
        // the server's player.
        String userId = registered.get().getUserId();
        assertEquals(userId, Storage.load(context, "user_id"));
        assertEquals(Integer.valueOf(100), Storage.load(context, "money"));
        UserInfo stored = Storage.load(context, "userInfo", UserInfo.class);
        assertNotNull(stored);
        // Food comes from the server's own record, so any value the server hands out passes, as
        // long as auth stored it unchanged.
        assertEquals(Harness.server.player(userId).food, stored.getFood());
        assertEquals(1, stored.getPirates().get(0).getAmount());
    }
}

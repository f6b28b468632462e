package org.talvalio.piratebay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Random;

import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.AuthResponse;
import org.talvalio.piratebay.api.request.response.RegisterResponse;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.storage.Storage;

/**
 * Starts the game: settings first, then registration on a first start, then auth, then the main
 * screen. Any failure opens the error screen. It stays beneath the main screen, so that a restart's
 * launch intent with CLEAR_TOP returns to it and removes the main screen.
 */
public class LauncherActivity extends AppCompatActivity {
    private static final String LOG_TAG = "launcher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.initInstance(getApplicationContext());
        Settings.instance().init(new Settings.InitCallback() {
            @Override
            public void onState(String state) {
                Log.d(LOG_TAG, "settings: " + state);
            }

            @Override
            public void onComplete() {
                signIn();
            }

            @Override
            public void onFail() {
                App.openErrorActivity(LauncherActivity.this);
            }
        });
    }

    private void signIn() {
        final ApiProvider api = ApiProvider.instance(getApplicationContext());
        if (Storage.load(this, "user_id") != null) {
            auth(api);
            return;
        }
        api.registration("random:" + new Random().nextLong(), new ApiProvider.RegisterCallback() {
            @Override
            public void onRequestComplete(RegisterResponse data) {
                auth(api);
            }

            @Override
            public void onDataNotAvailable() {
                App.openErrorActivity(LauncherActivity.this);
            }

            @Override
            public void onErrorResponse(String message) {
                App.openErrorActivity(LauncherActivity.this);
            }
        });
    }

    private void auth(ApiProvider api) {
        api.auth(new ApiProvider.AuthCallback() {
            @Override
            public void onRequestComplete(AuthResponse data) {
                // On a restart the user is already loaded, so it takes this reply too.
                User user = User.getInstance(getApplicationContext());
                user.updateUserInfo(data.getUserInfo());
                user.setAvailableVideoCount(data.getAvailableVideoCount());
                startActivity(new Intent(LauncherActivity.this, MainActivity.class));
            }

            @Override
            public void onDataNotAvailable() {
                App.openErrorActivity(LauncherActivity.this);
            }

            @Override
            public void onErrorResponse(String message) {
                App.openErrorActivity(LauncherActivity.this);
            }
        });
    }
}

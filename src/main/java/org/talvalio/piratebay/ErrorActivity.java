/*
 * Shows a translated error title, description and restart button; pressing the button restarts the
 * application through App and then closes this screen.
 */
package org.talvalio.piratebay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Says that something went wrong and restarts the game from its button.
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        ((TextView) findViewById(R.id.errorTitle)).setText(App.t("T_DIALOG_SOME_WRONG_RESTART_APP_TITLE"));
        ((TextView) findViewById(R.id.errorDescription)).setText(App.t("T_DIALOG_SOME_WRONG_RESTART_APP_DESCRIPTION"));

        Button btnRestart = findViewById(R.id.btnRestart);
        btnRestart.setText(App.t("T_DIALOG_SOME_WRONG_RESTART_BTN"));
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.restartApplication(ErrorActivity.this);
                // finish() closes this screen once the restart is requested, so it does not stay
                // behind the restarted game.
                finish();
            }
        });
    }
}

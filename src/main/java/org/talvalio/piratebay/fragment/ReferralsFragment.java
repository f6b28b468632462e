/*
 * Shows a referral screen whose button shares a personal link, built from the user id kept in
 * Storage, through the system share chooser as plain text. The description text is filled from a
 * template with fixed numeric arguments.
 */
package org.talvalio.piratebay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.storage.Storage;

public class ReferralsFragment extends BasicFragment {
    private static ReferralsFragment instance;
    private static String LOG_TAG = "rflsFgt";

    /**
     * Lazily creates the shared instance and returns that same object afterwards.
     */
    public static ReferralsFragment getInstance() {
        if (instance == null) {
            instance = new ReferralsFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_referrals, container, false);

        // The link and the message are fixed when the view is created, so the click handler shares
        // those values.
        final String url = "http://share.example/b/" + getUserId();

        TextView shareDescription = inflatedView.findViewById(R.id.labelShareDescription);
        // The six values are passed to the localized template in order, as its format arguments.
        shareDescription.setText(App.t("T_SHARE_DESCRIPTION", "300", "20", "200", "10", "100", "5"));


        final String message = App.t("T_SHARE_POST_MESSAGE", url);

        Button btn = inflatedView.findViewById(R.id.shareButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.setType("text/plain");
                // createChooser makes the system show a picker each time rather than a remembered
                // default app.
                startActivity(Intent.createChooser(share, App.t("T_POPUP_SHARE_DESCRIPTION")));
            }
        });
        btn.setText(App.t("T_BTN_SHARE"));

        return inflatedView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("googlePlay", "offers -> result: " + requestCode);
    }

    /**
     * user identificator
     * @return user id from map 'user_id'
     */
    private String getUserId() {
        return (String) Storage.load(getActivity(), "user_id");
    }
}

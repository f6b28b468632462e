/*
 * Shows the battles layout and nothing more; getInstance hands out one shared instance, created on
 * the first call, so every caller gets the same fragment object.
 */
package org.talvalio.piratebay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.talvalio.piratebay.R;

public class BattlesFragment extends BasicFragment {

    private static BattlesFragment instance;
    private static String LOG_TAG = "battlesFgt";

    public static BattlesFragment getInstance() {

        if (instance == null) instance = new BattlesFragment();
        return instance;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflatedView = inflater.inflate(R.layout.fragment_battles, container, false);

        return inflatedView;
    }
}

/*
 * Runs a search for a fight target through ApiProvider and reports each step with a snackbar. A
 * reply with a positive result becomes a BattleTarget, which is shown by replacing the owner's
 * screen with a new RivalFoundFragment. A reply without a result, unavailable data or an error
 * response only shows a message. The owner fragment serves only to reach its activity and fragment
 * manager, and both uses check for null, so a reply that arrives after the owner is detached does
 * nothing.
 */
package org.talvalio.piratebay.fragment.battle;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import org.talvalio.piratebay.App;
import org.talvalio.piratebay.R;
import org.talvalio.piratebay.api.ApiProvider;
import org.talvalio.piratebay.api.request.response.FindTargetResponse;
import org.talvalio.piratebay.api.request.response.user.Target;
import org.talvalio.piratebay.data.battle.BattleTarget;

public class TargetSearchHelper {

    /**
     * The fragment whose activity shows the snackbars and whose fragment manager receives the new
     * screen.
     */
    Fragment owner;

    public TargetSearchHelper(Fragment fragment) {
        owner = fragment;
    }

    public void findNewTarget() {
        showNotification(App.t("T_SNACKBAR_SEARCHING_TARGET"));
        ApiProvider.getInstance().findTarget(new ApiProvider.FindTargetCallback() {
            @Override
            public void onRequestComplete(FindTargetResponse response) {
                // isResult false means no target was found, and the current screen stays as it is.
                if (response.isResult()) {
                    Target targetResponse = response.getTarget();
                    BattleTarget target = BattleTarget.createFromResponse(targetResponse);

                    Log.d("battle", "targetFound");
                    Log.d("battle", "target " + targetResponse.getId() + " / " + targetResponse.getLevel() + " / " + targetResponse.getFood());
                    showNotification(App.t("T_SNACKBAR_TARGET_FOUND"));

                    openTargetFragment(target);
                } else {
                    showNotification(App.t("T_SNACKBAR_TARGET_NOT_FOUND"));
                    Log.d("battle", "targetNotFound");
                }
            }

            @Override
            public void onDataNotAvailable() {
                showNotification(App.t("T_SNACKBAR_SEARCHING_ERROR"));
            }

            @Override
            public void onErrorResponse(String value) {
                showNotification(App.t("T_SNACKBAR_SEARCHING_ERROR"));
            }
        });
    }

    /**
     * Drops the message silently when the owner is detached or no view has focus, since a snackbar
     * needs a view to attach to.
     */
    public void showNotification(String message) {

        if (owner != null && owner.getActivity() != null) {
            View v = owner.getActivity().getCurrentFocus();
            if (v != null) {
                Snackbar.make(v, message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }

    public void openTargetFragment(BattleTarget battleTarget) {
        // getFragmentManager returns null once the owner is detached, and then nothing is opened.
        if (owner != null && owner.getFragmentManager() != null) {
            FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
            // The screen is replaced without a back stack entry, using the same tag as the battle
            // result screen. The answer may come after the activity saved its state.
            ft.replace(R.id.content_main, RivalFoundFragment.newInstance(battleTarget), "NewFragmentTag");
            ft.commitAllowingStateLoss();
        }
    }
}

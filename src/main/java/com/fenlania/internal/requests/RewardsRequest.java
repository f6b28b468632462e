/*
 * Polls for reward deltas with a silent GET that sends device and player parameters. A parsed
 * response becomes a list of Reward objects, and a non-empty list is both handed to the rewards
 * handler on the main thread and saved in reward storage. Requests are skipped while rewards are
 * disabled or while no player is known.
 */
package com.fenlania.internal.requests;

import android.os.Handler;
import android.os.Looper;

import com.fenlania.internal.SdkCore;
import com.fenlania.internal.storage.RewardStorage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardsRequest extends BaseRequest {

    // Constructor
    public RewardsRequest() {
        name     = "Rewards";
        key      = "campaign_completes";
        endpoint = "getRewardDelta";

        httpMethod = HttpMethod.TRRequestHTTPTypeGET;
        silent     = true;
    }

    // BaseRequest override
    @Override
    public void onResponse(JSONObject resp) {
        super.onResponse(resp);

        if (response != null) {
            // Parse rewards from array
            JSONArray rewardJson;
            try {
                // A missing rewards field throws, and the method returns here, so nothing is
                // posted or stored.
                rewardJson = (JSONArray) response.get("rewards");
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            ArrayList<Reward> rewards = new ArrayList<Reward>(rewardJson.length());
            // Entries that fail to read are logged and skipped, so three entries with one bad
            // entry give a list of two.
            for (int i = 0; i < rewardJson.length(); ++i) {
                try {
                    JSONObject json = (JSONObject) rewardJson.get(i);
                    Reward reward   = new Reward(json);
                    rewards.add(reward);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Fire off notifications on main thread
            if ( ! rewards.isEmpty()) {
                // The posted notifier runs later on the UI thread, while saving happens right away
                // on the current thread.
                new Handler(Looper.getMainLooper()).post(new RewardsNotifier(this, rewards));

                RewardStorage.save(rewards, "TR Rewards Key");
            }
        }
    }

    // BaseRequest override
    @Override
    public void addParams() {
        addDeviceParams();
        addPlayerParams();
    }

    // BaseRequest override
    @Override
    public boolean shouldSkip() {
        // Skip when rewards are disabled or no player is known yet
        PlayerState ps = SdkCore.getInstance().getPlayerState();
        return ps.rewardsDisabled || (params.get("device_player_id") == null && ps.playerId == 0);
    }
}

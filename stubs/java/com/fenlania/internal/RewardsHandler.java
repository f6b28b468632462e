// Stand-in of the survey (TapResearch) SDK's RewardsHandler: written for this project because the
// survey SDK can't be had here. It keeps the last rewards it was handed.
package com.fenlania.internal;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardsHandler {
    private static RewardsHandler instance;

    private List<?> lastRewards = Collections.emptyList();

    private RewardsHandler() {
    }

    public static synchronized RewardsHandler getInstance() {
        if (instance == null) {
            instance = new RewardsHandler();
        }
        return instance;
    }

    public synchronized void handleRewards(ArrayList<?> rewards) {
        lastRewards = rewards == null ? Collections.emptyList() : new ArrayList<>(rewards);
        Log.d("TRLogTag", "rewards received: " + lastRewards.size());
    }

    public synchronized List<?> getLastRewards() {
        return lastRewards;
    }
}

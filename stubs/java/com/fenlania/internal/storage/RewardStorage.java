// Stand-in of the survey (TapResearch) SDK's RewardStorage: written for this project because the
// survey SDK can't be had here. Rewards are kept in memory, one list per key.
package com.fenlania.internal.storage;

import com.fenlania.internal.requests.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RewardStorage {
    private static final Map<String, ArrayList<Reward>> stored = new HashMap<>();

    private RewardStorage() {
    }

    public static synchronized void save(ArrayList<Reward> rewards, String key) {
        stored.put(key, rewards == null ? new ArrayList<Reward>() : new ArrayList<>(rewards));
    }

    /** The rewards last saved under key, or an empty list. */
    public static synchronized ArrayList<Reward> load(String key) {
        ArrayList<Reward> rewards = stored.get(key);
        return rewards == null ? new ArrayList<Reward>() : new ArrayList<>(rewards);
    }
}

/*
 * Runnable that hands a parsed reward list to the rewards handler when run; RewardsRequest posts
 * it to the main looper so handling happens on the UI thread.
 */
package com.fenlania.internal.requests;

import com.fenlania.internal.RewardsHandler;

import java.util.ArrayList;

class RewardsNotifier implements Runnable {

    // Attributes
    final RewardsRequest owner;

    final ArrayList rewards;

    // Constructor
    RewardsNotifier(RewardsRequest owner, ArrayList rewards) {
        this.owner   = owner;
        this.rewards = rewards;
    }

    // Runnable implementation
    @Override
    public void run() {
        RewardsHandler.getInstance().handleRewards(this.rewards);
    }
}

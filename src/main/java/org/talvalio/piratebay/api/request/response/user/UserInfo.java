/*
 * The user's state as a bean filled through its setters, carried by the fight, target-search, hire
 * and gold-processing replies and read from the auth reply. Treasures, money, food, experience and
 * level are primitives that read 0 when absent. pirates, processingQueue and energy are objects
 * that stay null when the reply leaves them out, so readers must check them first.
 */
package org.talvalio.piratebay.api.request.response.user;

import java.util.List;

/**
 * The user's whole game state as the server sends it. Timestamps are epoch seconds.
 */
public class UserInfo {
    private int treasures;
    private int money;
    private int food;
    private int experience;
    private int level;
    /**
     * One entry per pirate kind the user owns, each with a library id and an amount.
     */
    private List<ResponsePirate> pirates;
    /**
     * Null when the reply has no processing queue.
     */
    private ProcessingQueue processingQueue;
    /**
     * Null when the reply has no energy object.
     */
    private Energy energy;

    public int getTreasures() {
        return treasures;
    }

    public void setTreasures(int treasures) {
        this.treasures = treasures;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getFood() {
        return food;
    }

    public void setFood(int food) {
        this.food = food;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<ResponsePirate> getPirates() {
        return pirates;
    }

    public void setPirates(List<ResponsePirate> pirates) {
        this.pirates = pirates;
    }

    public ProcessingQueue getProcessingQueue() {
        return processingQueue;
    }

    public void setProcessingQueue(ProcessingQueue processingQueue) {
        this.processingQueue = processingQueue;
    }

    public Energy getEnergy() {
        return energy;
    }

    public void setEnergy(Energy energy) {
        this.energy = energy;
    }

    /**
     * Treasures still to be credited, the end of processing and the server's time of the last
     * credit.
     */
    public static class ProcessingQueue {
        /**
         * timestampEnd minus currentTimestamp gives the processing seconds left as of the last
         * credit; for example, 1000 and 940 leave 60 seconds. Both come from the server, so the
         * device clock is not involved.
         */
        private int timestampEnd;
        private int expectedTreasures;
        private int currentTimestamp;

        public int getTimestampEnd() {
            return timestampEnd;
        }

        public void setTimestampEnd(int timestampEnd) {
            this.timestampEnd = timestampEnd;
        }

        public int getExpectedTreasures() {
            return expectedTreasures;
        }

        public void setExpectedTreasures(int expectedTreasures) {
            this.expectedTreasures = expectedTreasures;
        }

        public int getCurrentTimestamp() {
            return currentTimestamp;
        }

        public void setCurrentTimestamp(int currentTimestamp) {
            this.currentTimestamp = currentTimestamp;
        }
    }

    /**
     * One unit refills every refillSpeed seconds, up to maxAmount.
     */
    public static class Energy {
        /**
         * For example, with amount 3, maxAmount 5 and refillSpeed 60, the two missing units take 2
         * × 60 = 120 seconds, after which amount stays at 5.
         */
        private int amount;
        private int maxAmount;
        private int refillSpeed;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public int getRefillSpeed() {
            return refillSpeed;
        }

        public void setRefillSpeed(int refillSpeed) {
            this.refillSpeed = refillSpeed;
        }
    }
}

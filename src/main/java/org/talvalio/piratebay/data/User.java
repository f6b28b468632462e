/*
 * Singleton holding the player's state. The first getInstance(Context) loads counters from Storage
 * and then overwrites most of them from the stored UserInfo through updateUserInfo. Each counter
 * setter notifies one ChangeListener with the previous value, but only when the number actually
 * changes. Between server replies, GoldProcessing credits treasures over time and Energy refills
 * one unit per refillSpeed seconds; updateQueue advances both. Times throughout are whole Unix
 * seconds held as int.
 */
package org.talvalio.piratebay.data;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.List;

import org.talvalio.piratebay.api.request.response.state.Event;
import org.talvalio.piratebay.api.request.response.user.UserInfo;
import org.talvalio.piratebay.data.manager.PiratesManager;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.storage.Storage;

public class User {
    private UserInfo userInfo;
    private String id;
    private String token;
    /**
     * The counters start at 0 rather than null because every setter unboxes the previous value to
     * compare it.
     */
    private Integer money = 0;
    private Integer level = 0;
    private Integer experience = 0;
    private Integer food = 0;
    private Integer treasures = 0;
    private Energy energy;
    private Integer availableVideoCount = 0;

    private GoldProcessing goldProcessing;

    public Integer getFood() {
        return food;
    }

    private static String LOG_TAG = "piratebay-userInfo";
    private static User instance = null;
    private PiratesManager piratesManager = null;
    private ChangeListener changeListener = null;

    private EventsListener eventsListener = null;

    private User(){}

    /**
     * Money, food, experience and level read from Storage are replaced at once by updateUserInfo.
     * Only id, token and availableVideoCount keep their stored values. No listener is attached
     * yet, so no change callbacks fire during this load.
     */
    public static User getInstance(Context context) {
        if (instance == null) {
            instance = new User();
            instance.id = (String) Storage.load(context, "user_id");
            instance.token = (String) Storage.load(context, "token");
            instance.money = Storage.load(context, "money", 0);
            instance.availableVideoCount = Storage.load(context, "availableVideoAmount", 0);
            instance.level = Storage.load(context, "level", 1);
            instance.experience = Storage.load(context, "experience", 0);
            instance.food = Storage.load(context, "food", 0);

            Settings.initInstance(context);

            UserInfo userInfo = Storage.load(context, "userInfo", UserInfo.class);
            instance.updateUserInfo(userInfo);
            Log.d(LOG_TAG, "pirates: " + instance.userInfo.getPirates().size());
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static User getInstance() {
        return instance;
    }

    /**
     * Listeners fire in this order: treasures, money, food, experience, level.
     * goldProcessing and energy are rebuilt, so local progress counted before this call is
     * dropped.
     */
    public void updateUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
        Log.d(LOG_TAG, "updateUserInfo " + userInfo.toString());

        setTreasures(userInfo.getTreasures());
        setMoney(userInfo.getMoney());
        setFood(userInfo.getFood());
        setExperience(userInfo.getExperience());
        setLevel(userInfo.getLevel());

        // Both objects are rebuilt from the server snapshot, so they must exist before updateQueue
        // or getEnergy is used.
        this.goldProcessing = createFromResponse(userInfo.getProcessingQueue());
        this.energy = Energy.createFromResponse(userInfo.getEnergy());
        // On the first call, piratesManager() creates the manager and already loads these pirates,
        // so updatePirates runs twice that time.
        piratesManager().updatePirates(userInfo.getPirates());
    }

    public GoldProcessing getGoldProcessing() {
        return this.goldProcessing;
    }

    /**
     * Requires updateUserInfo to have run, since goldProcessing and energy are assigned only
     * there.
     */
    public void updateQueue(){
        this.goldProcessing.update();
        this.getEnergy().recalculate();
    }

    /**
     * Lazily created; it needs userInfo to be set, because it loads the pirates from it
     * immediately.
     */
    public PiratesManager piratesManager() {
        if (piratesManager == null) {
            piratesManager = new PiratesManager(this);
            piratesManager.updatePirates(userInfo.getPirates());
        }
        return piratesManager;
    }

    /**
     * Compared by int value, so a different Integer object holding the same number fires nothing.
     * A null argument throws when it is unboxed.
     */
    public void setMoney(Integer money){
        Integer prev = this.money;
        this.money = money;

        if (prev.intValue() != this.money.intValue() && changeListener != null){
            changeListener.onMoneyChanged(prev);
        }
    }

    public void setTreasures(Integer treasures){
        Integer prev = this.treasures;
        this.treasures = treasures;

        if (prev.intValue() != this.treasures.intValue() && changeListener != null){
            changeListener.onTreasuresChanged(prev);
        }
    }

    public void newEvents(List<Event> list){
        Log.d(LOG_TAG, "newEvents: list[" + list.size() + "]");
        if (eventsListener != null){
            eventsListener.onNewEvents(list);
        }
    }

    public interface ChangeListener {
        void onMoneyChanged(Integer previousValue);
        void onTreasuresChanged(Integer previousValue);
        void onExperienceChanged(Integer previousValue);
        void onLevelChanged(Integer previousValue);
        void onFoodChanged(Integer previousValue);
    }

    public interface EventsListener {
        void onNewEvents(List<Event> list);
    }

    /**
     * Non-static inner class because update() uses the outer piratesManager() and addTreasures.
     */
    public class GoldProcessing {

        private int expectedTreasures = 0;
        private int timestampEnd;
        private int lastUpdateTimestamp = 0;

        public int getExpectedTreasures(){
            return expectedTreasures;
        }

        public String getProcessingAsString() {
            return Integer.toString(this.getCurrentGoldProcessing());
        }

        /**
         * The inverse of moneyToTreasures: 7 pending treasures show as 70.
         */
        public int getCurrentGoldProcessing(){
            return expectedTreasures * 10;
        }

        /**
         * This default comes from the local clock; createFromResponse overwrites it with the
         * server's timestamp.
         */
        GoldProcessing() {
            lastUpdateTimestamp = User.currentTimestamp();
        }

        /**
         * The processing speed is divided by 3600, so it is read as an amount per hour. For
         * example, a speed of 360 gives 0.1 per second; after 25 seconds, floor(2.5) = 2 treasures
         * are credited, capped at what is still expected. The timestamp then resets to now, so the
         * fractional 0.5 is not carried over. While the result rounds to 0, the timestamp is left
         * alone, so time keeps accumulating.
         */
        public void update(){
            if (this.isActive()){

                double speedPerSecond = piratesManager().getFullProcessingSpeed() / 3600.0;
                int expectedAmount = (int)Math.floor(speedPerSecond * passedTime());

                if (expectedAmount != 0) {
                    expectedAmount = Math.min(expectedAmount, expectedTreasures);
                    addTreasures(expectedAmount);
                    lastUpdateTimestamp = currentTimestamp();
                    expectedTreasures -= expectedAmount;
                }


            }
        }

        /**
         * Seconds since the last credit, counted up to timestampEnd at most. Clamped so that a
         * lastUpdateTimestamp past that gives 0 rather than a negative value.
         */
        int passedTime(){
            return Math.max(0, Math.min(currentTimestamp(), this.timestampEnd) - this.lastUpdateTimestamp);
        }

        /**
         * After timestampEnd, update stops crediting even if expectedTreasures is still above 0.
         */
        public boolean isActive(){
            return (expectedTreasures != 0 && currentTimestamp() <= this.timestampEnd);
        }
    }

    /**
     * Static nested class; it uses only the outer static currentTimestamp.
     */
    public static class Energy {
        private int maxAmount;
        private int amount = 0;
        private int refillSpeed;
        private int updateTimestamp;

        Energy() {
        }

        static Energy createFromResponse(UserInfo.Energy energy){
            Energy e = new Energy();
            e.amount = energy.getAmount();
            e.maxAmount = energy.getMaxAmount();
            // The start time comes from the local clock, unlike GoldProcessing, which takes the
            // server's timestamp.
            e.updateTimestamp = User.currentTimestamp();
            e.refillSpeed = energy.getRefillSpeed();

            return e;
        }

        /**
         * refillSpeed must be positive, or the division throws. Example with refillSpeed 300,
         * amount 3, max 10 and 700 seconds passed: 700 / 300 adds 2, giving 5. The timestamp moves
         * to now - 100, so those 100 seconds still count toward the next unit. When energy is
         * full, the timestamp resets to now instead. The strict > means exactly 300 seconds adds
         * nothing yet.
         */
        void recalculate(){
            int passedTime = Math.max(currentTimestamp() - this.updateTimestamp, 0);
            Log.d("user", "recalculate "+passedTime + "/" + this.refillSpeed);

            if (passedTime > this.refillSpeed) {
                int leftToFull = Math.max(0, this.maxAmount - this.amount);
                int expectedAmount = passedTime / this.refillSpeed;
                int addedAmount = Math.min(leftToFull, expectedAmount);
                Log.d("user", "recalculate vars " + leftToFull + "/" + expectedAmount + "/" + addedAmount);
                if (addedAmount > 0) {
                    this.amount += addedAmount;
                }

                if (this.amount >= this.maxAmount) {
                    this.updateTimestamp = currentTimestamp();
                } else {
                    this.updateTimestamp = currentTimestamp() - passedTime % this.refillSpeed;
                }
            }
        }

        public boolean isFull() {
            return this.amount >= this.maxAmount;
        }

        /**
         * Continuing the example, 100 seconds have already counted, so 200 is returned. When
         * energy is full, 0 is returned. Exactly refillSpeed seconds elapsed also yields 0,
         * because of the strict comparison in recalculate.
         */
        public int secondsToOneRefill() {
            this.recalculate();
            int passedTime = Math.max(currentTimestamp() - this.updateTimestamp, 0);

            return ( !this.isFull() ) ? this.refillSpeed - passedTime : 0;
        }

        public int getAmount() {
            return this.amount;
        }

        public String getAmountAsString() {
            return Integer.toString(this.getAmount());
        }
    }

    public Integer getMoney() {
        return money;
    }

    /**
     * Rounds down to a multiple of 10: 57 gives 50.
     */
    public Integer getMoneyToProcessing(){
        return money - money % 10;
    }

    /**
     * Integer division: 57 gives 5.
     */
    public int moneyToTreasures(int goldMoney){
        return goldMoney / 10;
    }

    /**
     * Goes through setTreasures, so the listener fires for every nonzero addition.
     */
    public void addTreasures(int treasures) {
        this.setTreasures(this.treasures + treasures);
    }

    public Integer getLevel() {
        return level == null ? 1 : level;
    }

    public String getLevelAsString() {
        return level == null ? "1" : Integer.toString(level);
    }

    public String getFoodAsString() {
        return food == null ? "1" : Integer.toString(food);
    }

    public String getMoneyAsString() {
        return money == null ? "0" : Integer.toString(money);
    }

    public void setChangeListener(ChangeListener changeListener){
        this.changeListener = changeListener;
    }

    public void setEventsListener(EventsListener eventsListener){
        this.eventsListener = eventsListener;
    }



    /**
     * True only while the locally tracked count is above zero.
     */
    public boolean adCelWatchingAreAvailable(){
        Log.d("AdCel", "WatchingVideosAvailable: " +  this.getAvailableVideoCount());
        return this.getAvailableVideoCount() > 0;
    }

    public Integer getAvailableVideoCount() {
        return availableVideoCount;
    }

    public void setAvailableVideoCount(Integer availableVideoCount) {
        this.availableVideoCount = availableVideoCount;
    }

    /**
     * Never goes below zero, notifies no listener and writes nothing to Storage.
     */
    public void decrementVideoCount(){
        if (this.availableVideoCount > 0) {
            this.availableVideoCount--;
        }
    }

    public Integer getExperience() {
        return experience;
    }

    public String getExpAsString() {
        return Integer.toString(this.getExperience());
    }

    /**
     * Relies on Settings having been initialised, which getInstance(Context) does.
     */
    public Integer nextLevelExperience(){
        return Settings.instance().getLibrary().getNextLevelExperience(this.getLevel());
    }

    public String nextLevelExperienceAsString(){
        return Integer.toString(this.nextLevelExperience());
    }

    public Integer getTreasures() {
        return treasures;
    }

    public String getTreasuresAsString() {
        return treasures == null ? "0" : Integer.toString(treasures);
    }

    public void setFood(int food){
        Integer prev = this.food;
        this.food = food;
        if (prev.intValue() != this.food.intValue() && changeListener != null){
            changeListener.onFoodChanged(prev);
        }
    }

    public void setExperience(int experience){
        Integer prev = this.experience;
        this.experience = experience;
        if (prev.intValue() != this.experience.intValue() && changeListener != null){
            changeListener.onExperienceChanged(prev);
        }
    }

    public void setLevel(int level) {
        Integer prev = this.level;
        this.level = level;

        if (prev.intValue() != this.level.intValue() && changeListener != null){
            changeListener.onLevelChanged(prev);
        }

    }

    public Energy getEnergy() {
        return energy;
    }

    /**
     * Produces id=...;token=...;money=..., with a null money printed as 0.
     */
    public String logSerialize(){
        return "id=" + id + ";token=" + token + ";money=" + Integer.toString(money == null ? 0 : money);
    }

    /**
     * lastUpdateTimestamp is taken from the server, so the time between the server's reply and now
     * counts toward the first update() credit.
     */
    GoldProcessing createFromResponse(UserInfo.ProcessingQueue processingQueue) {
        GoldProcessing goldProcessing = new GoldProcessing();
        goldProcessing.timestampEnd = processingQueue.getTimestampEnd();
        goldProcessing.expectedTreasures = processingQueue.getExpectedTreasures();
        goldProcessing.lastUpdateTimestamp = processingQueue.getCurrentTimestamp();

        return goldProcessing;
    }

    /**
     * Milliseconds since the epoch, divided down to whole seconds and truncated to int.
     */
    private static int currentTimestamp(){
        return (int)(new Date().getTime() / 1000L);
    }

}

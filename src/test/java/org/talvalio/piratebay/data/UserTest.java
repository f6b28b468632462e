/*
 * Exercises the values User derives from a saved UserInfo: gold processing credited over elapsed
 * time, energy refill, change notices and rounding money down to treasures.
 * Harness.resetSingletons runs before each test, so User.getInstance builds a fresh instance from
 * what Storage holds. now is the clock in whole seconds, shared by a test's setup and its checks.
 */
package org.talvalio.piratebay.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.api.request.response.user.ResponsePirate;
import org.talvalio.piratebay.api.request.response.user.UserInfo;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final int now = (int) (System.currentTimeMillis() / 1000);

    @Before
    public void reset() throws Exception {
        Harness.resetSingletons();
    }

    /**
     * A user as auth leaves it: three captains (200 treasures an hour each, 10 a minute in all)
     * and a processing queue.
     */
    private UserInfo info(int expectedTreasures, int lastCredit, int timestampEnd) {
        ResponsePirate captains = new ResponsePirate();
        captains.setId(5);
        // 3 captains at 200 an hour make 600 an hour, which is the 10 a minute the processing test
        // relies on.
        captains.setAmount(3);
        UserInfo.ProcessingQueue queue = new UserInfo.ProcessingQueue();
        queue.setExpectedTreasures(expectedTreasures);
        // currentTimestamp marks the last credit, and elapsed time is counted from it.
        queue.setCurrentTimestamp(lastCredit);
        queue.setTimestampEnd(timestampEnd);
        UserInfo.Energy energy = new UserInfo.Energy();
        energy.setAmount(5);
        energy.setMaxAmount(5);
        energy.setRefillSpeed(600);
        UserInfo info = new UserInfo();
        info.setLevel(1);
        info.setPirates(Collections.singletonList(captains));
        info.setProcessingQueue(queue);
        info.setEnergy(energy);
        return info;
    }

    @Test
    public void goldProcessingCreditsTheCrewsSpeedForTheTimePassed() {
        Storage.save(context, "userInfo", info(100, now - 6 * 60, now + 3600));
        User user = User.getInstance(context);
        user.updateQueue();
        // Six minutes at 10 a minute credits 60 of the 100 expected, leaving 40 in the queue.
        assertEquals(Integer.valueOf(60), user.getTreasures());
        assertEquals(40, user.getGoldProcessing().getExpectedTreasures());

        user.updateUserInfo(info(30, now - 6 * 60, now + 3600));
        user.updateQueue();
        // Only 30 are expected here, so the 60 earned is capped at 30.
        assertEquals(Integer.valueOf(30), user.getTreasures());

        user.updateUserInfo(info(30, now - 6 * 60, now - 2 * 60));
        user.updateQueue();
        // The queue ended two minutes ago, and this case credits nothing, so treasures stay at 0.
        assertEquals(Integer.valueOf(0), user.getTreasures());
    }

    /**
     * Energy with updateTimestamp moved back by the given seconds, early in a clock second so the
     * calls that follow see the same second.
     */
    private static User.Energy energy(int amount, int secondsAgo) throws Exception {
        while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(5);
        UserInfo.Energy info = new UserInfo.Energy();
        info.setAmount(amount);
        info.setMaxAmount(5);
        info.setRefillSpeed(60);
        User.Energy energy = User.Energy.createFromResponse(info);
        set(energy, "updateTimestamp", (int) (System.currentTimeMillis() / 1000) - secondsAgo);
        return energy;
    }

    private static void set(Object target, String name, int value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(target, value);
    }

    @Test
    public void energyRefillsOneUnitPerRefillSpeedUpToTheMaximum() throws Exception {
        User.Energy refilling = energy(2, 150);
        // At 60 seconds a unit, 150 seconds adds 2 whole units (2 to 4) and is 30 seconds into the
        // next unit, so 30 remain.
        assertEquals(30, refilling.secondsToOneRefill());
        assertEquals(4, refilling.getAmount());

        User.Energy capped = energy(4, 620);
        // 620 seconds would add 10 units to 4, but the amount stops at the maximum of 5, with no
        // refill pending.
        assertEquals(0, capped.secondsToOneRefill());
        assertEquals(5, capped.getAmount());
        // Time spent full does not count: one unit spent now needs the whole interval.
        set(capped, "amount", 4);
        assertEquals(60, capped.secondsToOneRefill());
        assertEquals(4, capped.getAmount());
    }

    @Test
    public void listenerHearsOnlyRealChanges() {
        Storage.save(context, "userInfo", info(0, now, now));
        User user = User.getInstance(context);
        List<String> heard = new ArrayList<>();
        user.setChangeListener(new User.ChangeListener() {
            @Override public void onMoneyChanged(Integer previous) { heard.add("money " + previous); }
            @Override public void onTreasuresChanged(Integer previous) { heard.add("treasures " + previous); }
            @Override public void onExperienceChanged(Integer previous) { heard.add("experience " + previous); }
            @Override public void onLevelChanged(Integer previous) { heard.add("level " + previous); }
            @Override public void onFoodChanged(Integer previous) { heard.add("food " + previous); }
        });
        // Values above 127 box to distinct Integer objects, so equal values must compare equal.
        UserInfo changed = info(0, now, now);
        changed.setTreasures(1000);
        changed.setMoney(2000);
        changed.setFood(3000);
        changed.setExperience(4000);
        changed.setLevel(200);
        // The first update fires one notice per changed field, carrying its previous value. The
        // repeated update and adding 0 treasures fire none.
        user.updateUserInfo(changed);
        user.updateUserInfo(changed);
        user.addTreasures(0);
        // The list also fixes the order of the notices: treasures, money, food, experience, level.
        assertEquals(Arrays.asList("treasures 0", "money 0", "food 0", "experience 0", "level 1"), heard);
    }

    @Test
    public void goldRoundsDownToWholeTreasures() {
        Storage.save(context, "userInfo", info(0, now, now));
        User user = User.getInstance(context);
        user.setMoney(139);
        // 139 money rounds down to 130, which converts to 13 treasures; 9 money is below one
        // treasure and gives 0.
        assertEquals(Integer.valueOf(130), user.getMoneyToProcessing());
        assertEquals(13, user.moneyToTreasures(139));
        assertEquals(0, user.moneyToTreasures(9));
    }
}

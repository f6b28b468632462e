package org.talvalio.piratebay.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Collections;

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
        captains.setAmount(3);
        UserInfo.ProcessingQueue queue = new UserInfo.ProcessingQueue();
        queue.setExpectedTreasures(expectedTreasures);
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
        assertEquals(Integer.valueOf(60), user.getTreasures());
        assertEquals(40, user.getGoldProcessing().getExpectedTreasures());

        user.updateUserInfo(info(30, now - 6 * 60, now + 3600));
        user.updateQueue();
        assertEquals(Integer.valueOf(30), user.getTreasures());

        user.updateUserInfo(info(30, now - 6 * 60, now - 2 * 60));
        user.updateQueue();
        assertEquals(Integer.valueOf(0), user.getTreasures());
    }
}

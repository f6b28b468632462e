/*
 * Saves a UserInfo with 150 food and two pirate entries, builds User from it, and checks the
 * PiratesManager that User returns. The pirate list follows the library's ids in order, with the
 * saved amounts filled in. Hiring is judged against the food the user holds.
 */
package org.talvalio.piratebay.data.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.Harness;
import org.talvalio.piratebay.api.request.response.user.ResponsePirate;
import org.talvalio.piratebay.api.request.response.user.UserInfo;
import org.talvalio.piratebay.data.User;
import org.talvalio.piratebay.data.manager.pirates.Pirate;
import org.talvalio.piratebay.storage.Storage;

@RunWith(RobolectricTestRunner.class)
public class PiratesManagerTest {

    private static ResponsePirate pirate(int id, int amount) {
        ResponsePirate pirate = new ResponsePirate();
        pirate.setId(id);
        pirate.setAmount(amount);
        return pirate;
    }

    @Test
    public void piratesFollowTheLibraryAndFoodPaysExactlyThePrice() throws Exception {
        Harness.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        UserInfo info = new UserInfo();
        info.setFood(150);
        info.setLevel(1);
        // Id 9 is not in the library.
        info.setPirates(Arrays.asList(pirate(3, 2), pirate(9, 4)));
        info.setProcessingQueue(new UserInfo.ProcessingQueue());
        info.setEnergy(new UserInfo.Energy());
        Storage.save(context, "userInfo", info);
        User user = User.getInstance(context);
        PiratesManager pirates = user.piratesManager();

        List<String> listed = new ArrayList<>();
        for (Pirate p : pirates.getPirateList()) listed.add(p.getLibPirate().getId() + ":" + p.getAmount());
        // The library lists ids 1 to 5: id 3 takes its saved amount of 2, the others get 0, and id
        // 9 does not appear.
        assertEquals(Arrays.asList("1:0", "2:0", "3:2", "4:0", "5:0"), listed);

        // Sailors cost 150, gunners 400.
        assertTrue(pirates.canHirePirate(2));
        // 150 food covers a 150 hire exactly but not a 400 one, and an id outside the library
        // cannot be hired.
        assertFalse(pirates.canHirePirate(3));
        assertFalse(pirates.canHirePirate(9));
        pirates.takeHireCost(9);
        // Taking the cost of an unknown id leaves the food at 150.
        assertEquals(Integer.valueOf(150), user.getFood());
    }
}

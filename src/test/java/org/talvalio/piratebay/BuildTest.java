/*
 * Checks that Settings, built fresh from the application context after the singletons are reset,
 * loads the bundled data. The library must hold five pirates with ids 1 to 5 and matching logo
 * names, and one translated text must fill in its argument in both English and Russian.
 */
package org.talvalio.piratebay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talvalio.piratebay.settings.Settings;
import org.talvalio.piratebay.settings.lib.Library;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void freshInstallReadsTheBundledFilesAndTranslates() throws Exception {
        Harness.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        Settings.initInstance(context);

        Library library = Settings.instance().getLibrary();
        assertEquals(5, library.getPirates().size());
        for (int i = 0; i < 5; i++) {
            Library.LibPirate pirate = library.getPirates().get(i);
            assertEquals(i + 1, pirate.getId());
            // The logo names the mipmap icon for its id, so id 1 gives mipmap/pirate_icon_01.
            assertEquals("mipmap/pirate_icon_0" + (i + 1), pirate.getLogo());
        }

        Settings.instance().getLocalization().changeLanguage("en");
        String english = App.t("T_GOLD_PROCESSING_TREASURES_RESULT", "42");
        Settings.instance().getLocalization().changeLanguage("ru");
        String russian = App.t("T_GOLD_PROCESSING_TREASURES_RESULT", "42");
        // The English text must contain the argument 42 and no "$[" sequence.
        assertTrue(english, english.contains("42") && !english.contains("$["));
        // The Russian text must differ from the English one and hold at least one letter in the
        // range А to я.
        assertTrue(russian, russian.contains("42") && !russian.equals(english) && russian.matches("(?s).*[А-я].*"));
    }
}

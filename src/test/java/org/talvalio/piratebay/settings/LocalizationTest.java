/*
 * Checks that a missing key reads back as itself, that "de" falls back to the English text and
 * that "ru" uses the Russian one.
 */
package org.talvalio.piratebay.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizationTest {

    @Test
    public void aMissingKeyReadsAsItselfAndOnlyRussianLeavesEnglish() {
        Localization localization = Localization.initFromJson(
                "{\"en\":{\"T_HELLO\":\"Ahoy\"},\"ru\":{\"T_HELLO\":\"Privet\"}}");
        assertEquals("T_BYE", localization.t("T_BYE"));

        localization.changeLanguage("de");
        assertEquals("Ahoy", localization.t("T_HELLO"));
        localization.changeLanguage("ru");
        assertEquals("Privet", localization.t("T_HELLO"));
    }
}

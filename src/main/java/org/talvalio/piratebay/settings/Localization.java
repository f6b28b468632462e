/*
 * Holds English and Russian string maps parsed from JSON, and translates a key by looking it up in
 * the map for the current language. A missing key falls back to a given default or to the key
 * itself. Instances come only from initFromJson. The language starts as English, and any code
 * other than the Russian one selects the English map.
 */
package org.talvalio.piratebay.settings;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class Localization {
    private String currentLang = Langs.LANG_EN;
    private TranslationObject translations;

    private Localization() {}

    public static class TranslationObject {
        private HashMap<String, String> en;
        private HashMap<String, String> ru;

        public HashMap<String, String> getRu() {
            return ru;
        }

        public HashMap<String, String> getEn() {
            return en;
        }

        public void setRu(HashMap<String, String> ru) {
            this.ru = ru;
        }

        public void setEn(HashMap<String, String> en) {
            this.en = en;
        }
    }

    public static class Langs {
        static final String LANG_EN = "en";
        static final String LANG_RU = "ru";
    }

    public String currentLang () {
        return currentLang;
    }

    public void changeLanguage(String lang) {
        this.currentLang = lang;
    }

    public String t (String key) {
        return translate(key);
    }

    public String translate (String key) {
        return translate(key, key);
    }

    /**
     * Needs a map for the current language in the parsed JSON; a missing map makes get throw
     * NullPointerException.
     */
    public String translate (String key, String defValue) {
        HashMap<String, String> trObj = this.getTranslationObject();
        String str = trObj.get(key);
        return str != null ? str : defValue;
    }

    private HashMap<String, String> getTranslationObject () {
        HashMap<String, String> trObj;
        // A null language makes this switch throw NullPointerException.
        switch (currentLang) {
            case Langs.LANG_EN:
            default:
                trObj = translations.getEn();
                break;

            case Langs.LANG_RU:
                trObj = translations.getRu();
                break;
        }
        return trObj;
    }

    public Localization.TranslationObject getTranslations() {
        return translations;
    }

    public static Localization initFromJson (String jsonContent) {
        Localization localization = new Localization();
        // fastjson fills the en and ru fields through their setters from top-level keys of the
        // same names.
        localization.translations = JSON.parseObject(jsonContent, TranslationObject.class);
        return localization;
    }
}

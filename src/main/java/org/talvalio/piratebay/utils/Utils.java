package org.talvalio.piratebay.utils;

public class Utils {

    public static class Str {
        /**
         * Joins the parts with glue; a null part is written as "null".
         */
        public static String implode(String glue, String[] parts) {
            return String.join(glue, parts);
        }
    }
}

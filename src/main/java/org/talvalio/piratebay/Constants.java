package org.talvalio.piratebay;

public final class Constants {

    public static final class URL {
        /**
         * The game server's address, from the "piratebay.server" setting; this machine's loopback
         * by default.
         */
        public static String host() {
            return System.getProperty("piratebay.server", "http://127.0.0.1:8080/");
        }
    }

    public static final class INDEXER {
        /**
         * Version of the lib.json and localization.json shipped in assets.
         */
        public static final int DEFAULT_BUNDLE_VERSION = 1;
    }
}

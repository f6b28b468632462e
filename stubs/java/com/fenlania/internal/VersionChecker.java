// Stand-in of the survey (TapResearch) SDK's VersionChecker: written for this project because the
// survey SDK can't be had here. Once disabled, the SDK's features stay off.
package com.fenlania.internal;

public class VersionChecker {
    private static VersionChecker instance;

    private volatile boolean disabled;

    private VersionChecker() {
    }

    public static synchronized VersionChecker getInstance() {
        if (instance == null) {
            instance = new VersionChecker();
        }
        return instance;
    }

    public void disable() {
        disabled = true;
    }

    public boolean isDisabled() {
        return disabled;
    }
}

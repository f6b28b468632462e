package org.talvalio.piratebay.utils;

/**
 * Whether the store holds a newer build (update offered) or this build is below the minimum
 * stable one (update forced).
 */
public class UpdateState {
    private boolean updateRequired = false;
    private boolean forceUpdateRequired = false;

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public void setForceUpdateRequired(boolean forceUpdateRequired) {
        this.forceUpdateRequired = forceUpdateRequired;
    }
}

/*
 * Reply to a target search, holding a found flag, the rival when there is one, and the user's
 * current state.
 */
package org.talvalio.piratebay.api.request.response;

import org.talvalio.piratebay.api.request.response.user.Target;
import org.talvalio.piratebay.api.request.response.user.UserInfo;

/**
 * result is false when the server has no target; target is then absent.
 */
public class FindTargetResponse implements IResponse {
    /**
     * A primitive, so a reply without result reads as false, the same as finding no target.
     */
    private boolean result;
    private Target target;
    private UserInfo userInfo;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

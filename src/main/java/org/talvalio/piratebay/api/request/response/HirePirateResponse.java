package org.talvalio.piratebay.api.request.response;

import org.talvalio.piratebay.api.request.response.user.UserInfo;

/**
 * result is false when the hire was refused; userInfo is then the unchanged state.
 */
public class HirePirateResponse implements IResponse {
    private boolean result;
    private UserInfo userInfo;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

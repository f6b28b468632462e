/*
 * Reply to a withdrawal start: a success flag, a Withdrawal object and an updated UserInfo.
 */
package org.talvalio.piratebay.api.request.response;

import org.talvalio.piratebay.api.request.response.startWithdrawal.Withdrawal;
import org.talvalio.piratebay.api.request.response.user.UserInfo;

public class StartWithdrawalResponse implements IResponse {
    /**
     * Primitive boolean, so a payload without this key reads as false rather than null. A missing
     * flag is therefore indistinguishable from failure.
     */
    private boolean result;
    private Withdrawal withdrawal;
    private UserInfo userInfo;

    public boolean getResult() {
        return result;
    }

    public Withdrawal getWithdrawal() {
        return withdrawal;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setWithdrawal(Withdrawal withdrawal) {
        this.withdrawal = withdrawal;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}

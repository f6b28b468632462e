/*
 * Reply to an authentication request: money, remaining video count and a nested UserInfo, bound by
 * fastjson through the setters.
 */
package org.talvalio.piratebay.api.request.response;

import org.talvalio.piratebay.api.request.response.user.UserInfo;

public class AuthResponse implements IResponse {
    private Integer money;
    private Integer availableVideoCount;
    /**
     * A nested object; its own fields are bound in the same parse pass as this object.
     */
    private UserInfo userInfo;

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Integer getAvailableVideoCount() {
        return availableVideoCount;
    }

    public void setAvailableVideoCount(Integer availableVideoCount) {
        this.availableVideoCount = availableVideoCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

/*
 * Reply to a gold-processing request; it carries only the user's game state as the server sends it
 * back.
 */
package org.talvalio.piratebay.api.request.response;

import org.talvalio.piratebay.api.request.response.user.UserInfo;

public class GoldProcessingResponse implements IResponse {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}

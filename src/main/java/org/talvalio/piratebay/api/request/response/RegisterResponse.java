/*
 * Registration reply: a user id, an auth hash string and a registration date, set through the
 * setters when ResponseData.getRegisterResponse parses the payload.
 */
package org.talvalio.piratebay.api.request.response;

import java.util.Date;

public class RegisterResponse implements IResponse {
    private String userId;
    private String hashAuth;
    private Date registerDate;

    public String getHashAuth() {
        return hashAuth;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public void setHashAuth(String hashAuth) {
        this.hashAuth = hashAuth;
    }

    public Date getRegisterDate() {
        return registerDate;
    }
}

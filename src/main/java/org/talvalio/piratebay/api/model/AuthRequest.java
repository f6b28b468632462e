/*
 * Auth request whose params carry a push token. pushToken starts as an empty string, so it is
 * serialized even when never set.
 */
package org.talvalio.piratebay.api.model;

/**
 * {"params":{"pushToken":""},"method":"auth"}
 *
 */
public class AuthRequest extends BaseRequest {

    public AuthRequest() {
        super();
        this.method = "auth";
        this.params = new Params();
    }

    private final Params params;

    public void setPushToken(String pushToken) {
        this.params.pushToken = pushToken;
    }

    private class Params extends NullParams {
        private String pushToken = "";
    }
}

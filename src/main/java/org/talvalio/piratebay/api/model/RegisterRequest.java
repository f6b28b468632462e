/*
 * Registration request carrying a device id. Gson omits null fields by default, so without
 * setDeviceId the params object is empty.
 */
package org.talvalio.piratebay.api.model;

/**
 *  {"params":{"deviceId":"random:-6197691193394753"},"method":"registration"}
 *
 */
public class RegisterRequest extends BaseRequest {

    public RegisterRequest() {
        super();
        this.method = "registration";
        this.params = new Params();

    }

    private final Params params;

    public void setDeviceId(String deviceId) {
        this.params.deviceId = deviceId;
    }

    private class Params extends NullParams {

        private String deviceId;
    }
}

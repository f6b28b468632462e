/*
 * Generic request whose method is set afterwards via setMethod. params is an empty NullParams, so
 * the body carries an empty params object.
 */
package org.talvalio.piratebay.api.model;

/**
 * {"params":{},"method":"auth"}
 *
 */
public class BasicRequest extends BaseRequest {

    public BasicRequest() {
        super();
        this.method = "auth";
        this.params = new NullParams();
    }

    public void setMethod(String method) {
        this.method = method;
    }

    private final NullParams params;

}

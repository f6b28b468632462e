/*
 * Clear-events request carrying one maxId. As a primitive int it is serialized as 0 when setMaxId
 * is never called.
 */
package org.talvalio.piratebay.api.model;

/**
 *
 * {"params":{"maxId":247354},"method":"clearEvents"}
 *
 */
public class ClearEventsRequest extends BaseRequest {

    public ClearEventsRequest() {
        super();
        this.method = "clearEvents";
        this.params = new Params();
    }

    private final Params params;

    public void setMaxId(int maxId) {
        this.params.maxId = maxId;
    }

    private class Params extends NullParams {

        private int maxId;
    }
}

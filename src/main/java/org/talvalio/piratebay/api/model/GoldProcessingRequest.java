/*
 * Gold-processing request carrying one amount. The int defaults to 0 and is always serialized, so
 * an unset amount is sent as 0.
 */
package org.talvalio.piratebay.api.model;

/**
 * {"params":{"amount":500},"method":"goldProcessing"}
 *
 */
public class GoldProcessingRequest extends BaseRequest {

    public GoldProcessingRequest() {
        super();
        this.method = "goldProcessing";
        this.params = new Params();
    }

    private final Params params;

    public void setAmount(int amount) {
        this.params.amount = amount;
    }

    private class Params extends NullParams {

        private int amount = 0;
    }
}

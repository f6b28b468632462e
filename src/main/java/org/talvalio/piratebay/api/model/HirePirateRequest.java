/*
 * Hire-pirate request carrying one pirateId. The int is always serialized, and is sent as 0 when
 * setPirateId is never called.
 */
package org.talvalio.piratebay.api.model;

/**
 *
 * {"params":{"pirateId":1},"method":"hirePirate"}
 *
 */
public class HirePirateRequest extends BaseRequest {

    public HirePirateRequest() {
        super();
        this.method = "hirePirate";
        this.params = new Params();
    }

    private final Params params;

    public void setPirateId(int pirateId) {
        this.params.pirateId = pirateId;
    }

    private class Params extends NullParams {

        private int pirateId;
    }
}

package org.talvalio.piratebay.api.request.response;

/**
 * result is a primitive and reads false when absent.
 */
public class ClearEventsResponse implements IResponse {
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}

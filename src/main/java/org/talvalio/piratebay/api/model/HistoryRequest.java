/*
 * History request with no parameters; its empty NullParams serializes as an empty params object.
 */
package org.talvalio.piratebay.api.model;

 /**
 *
 * {"params":{},"method":"history"}
 *
  */
public class HistoryRequest extends BaseRequest {

    public HistoryRequest() {
        super();
        this.method = "history";
        this.params = new NullParams();
    }

    private final NullParams params;
}

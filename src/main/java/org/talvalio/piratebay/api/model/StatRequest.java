/*
 * Stat request carrying a key and a value string. Either one left unset is null and omitted from
 * the params object by Gson's default null handling.
 */
package org.talvalio.piratebay.api.model;

/**
 * {"params":{"key":"click","value":"1c990a3bc6415b035c3d692c8bd9f7ac"},"method":"stat"}
 *
 */
public class StatRequest extends BaseRequest {

    public StatRequest() {
        super();
        this.method = "stat";
        this.params = new Params();
    }

    private final Params params;

    public void setKey(String key) {
        this.params.key = key;
    }

    public void setValue(String value) {
        this.params.value = value;
    }


    private class Params extends NullParams {
        private String key;
        private String value;
    }
}

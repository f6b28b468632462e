/*
 * POST request that sends the JSON params, serialized to a string, as its body. It declares a JSON
 * content type and turns on input and output on the connection.
 */
package org.talvalio.piratebay.net.methods;

import java.io.IOException;
import java.net.URL;

import org.apache.http.entity.ContentType;
import org.json.JSONObject;

public class MethodPost extends BaseHttpMethod {
    private static final String REQUEST_METHOD = "POST";

    public MethodPost(String host, JSONObject params, String... path) {
        // params must not be null, since toString is called on it here.
        super(host, params.toString(), path);
        this.requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL uri) throws IOException {
        super.configureConnection(uri);
        connection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        connection.setDoInput(true);
        connection.setDoOutput(true); // Enables POST
    }
}

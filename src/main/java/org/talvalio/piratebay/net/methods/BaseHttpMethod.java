/*
 * Base for single HTTP calls. Callers add headers and an optional ErrorHandler, and a subclass
 * sets requestMethod and may extend configureConnection. perform then builds the URL from host and
 * the path parts, opens the connection, writes body only when output is enabled, and returns the
 * reply text. Once configured, the connection is disconnected in a finally block whether the call
 * returns or throws.
 */
package org.talvalio.piratebay.net.methods;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one request to host followed by the path parts and returns the reply's body. A status of
 * 400 or more is raised as what the ErrorHandler makes of its code and message.
 */
public abstract class BaseHttpMethod implements HttpMethod {
    protected String host;
    protected String body;
    protected String[] path;
    protected String requestMethod;
    /**
     * Replaced on each perform, so one instance must not run two performs at the same time.
     */
    protected HttpURLConnection connection;

    /**
     * LinkedHashMap sends headers in the order they were added; adding a key again replaces its
     * value but keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private ErrorHandler errorHandler = null;

    protected BaseHttpMethod(String host, String body, String... path) {
        this.host = host;
        this.body = body;
        this.path = path;
    }

    @Override
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    protected void configureConnection(URL uri) throws IOException {
        connection = (HttpURLConnection) uri.openConnection();
        connection.setRequestMethod(requestMethod);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    @Override
    public String perform(Context context) throws Throwable {
        StringBuilder url = new StringBuilder(host);
        for (String part : path) {
            if (url.charAt(url.length() - 1) != '/') url.append('/');
            url.append(part);
        }
        configureConnection(new URL(url.toString()));
        try {
            // getDoOutput is false unless configureConnection enabled it, so without that the body
            // is never sent.
            if (connection.getDoOutput() && body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int code = connection.getResponseCode();
            if (code >= 400) {
                // getErrorStream may return null; read turns that into an empty message.
                String message = read(connection.getErrorStream());
                if (errorHandler != null) {
                    // Whatever the handler returns is thrown, so it must return a Throwable; a
                    // null return raises NullPointerException here.
                    throw errorHandler.handle(code, message);
                }
                // With no handler, the status and body form the message; for example, "404 not
                // found".
                throw new IOException(code + " " + message);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        // try-with-resources closes the stream even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are collected in full before decoding, so a UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}

// Stand-in of the survey (TapResearch) SDK's BaseRequest: written for this project because the
// survey SDK can't be had here. It sends a request's params to the survey server (the
// "survey.server" system property, by default this machine) on a background thread and hands the
// parsed JSON reply to onResponse.
package com.fenlania.internal.requests;

import android.util.Log;

import com.fenlania.internal.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest {
    private static final String TAG = "TRLogTag";
    private static final int TIMEOUT_MS = 15000;

    protected String name;
    protected String endpoint;
    protected String key;
    protected Map<String, Object> params = new HashMap<>();
    protected JSONObject response;
    protected HttpMethod httpMethod = HttpMethod.TRRequestHTTPTypePOST;
    protected boolean silent = false;
    protected boolean retry = true;
    protected boolean showError = true;

    /** Base address of the survey server, ending with "/". */
    static String serverAddress() {
        String address = System.getProperty("survey.server", "http://127.0.0.1:8090/");
        return address.endsWith("/") ? address : address + "/";
    }

    public void execute() {
        sendRequest();
    }

    public void sendRequest() {
        addParams();
        if (shouldSkip()) {
            Log.d(TAG, name + ": skipped");
            return;
        }
        if (endpoint == null) {
            reportError("no endpoint set", null);
            return;
        }

        final boolean get = httpMethod == HttpMethod.TRRequestHTTPTypeGET;
        final String url;
        final String body;
        try {
            url = serverAddress() + endpoint + (get ? queryString() : "");
            body = get ? null : jsonBody();
        } catch (JSONException | UnsupportedEncodingException e) {
            reportError("could not encode params", e);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int attempts = retry ? 2 : 1;
                Exception failure = null;
                for (int i = 0; i < attempts; i++) {
                    JSONObject reply;
                    try {
                        reply = fetch(url, get, body);
                    } catch (IOException | JSONException e) {
                        failure = e;
                        continue;
                    }
                    try {
                        onResponse(reply);
                    } catch (RuntimeException e) {
                        Log.e(TAG, name + ": handling the reply failed", e);
                    }
                    return;
                }
                reportError("request failed", failure);
            }
        }, "survey-" + name).start();
    }

    public void onResponse(JSONObject resp) {
        response = resp == null ? null : resp.optJSONObject(key);
    }

    public void addParams() {
    }

    public boolean shouldSkip() {
        return false;
    }

    protected void addDeviceParams() {
        SdkCore core = SdkCore.getInstance();
        String deviceIdentifier = core.getDeviceIdentifier();
        if (deviceIdentifier != null) {
            params.put("device_identifier", deviceIdentifier);
        }
        addPlayerId();
    }

    protected void addPlayerParams() {
        SdkCore core = SdkCore.getInstance();
        String playerName = core.getPlayerName();
        if (playerName != null) {
            params.put("player_name", playerName);
        }
        addPlayerId();
    }

    /** The player's id, once the player state knows one. */
    private void addPlayerId() {
        int playerId = SdkCore.getInstance().getPlayerState().playerId;
        if (playerId != 0) {
            params.put("device_player_id", playerId);
        }
    }

    protected void addSessionParams() {
        int sessionId = SdkCore.getInstance().getSession().id;
        if (sessionId != 0) {
            params.put("app_session_id", sessionId);
        }
    }

    protected void addAppParams() {
        params.put("platform", "android");
    }

    /** Hook for params beyond the standard ones; this stand-in has none to add. */
    protected void addExtraParams() {
    }

    protected void sendSessionEvent() {
        Log.d(TAG, name + ": session event, current session id " + SdkCore.getInstance().getSession().id);
    }

    private String jsonBody() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
        return json.toString();
    }

    private String queryString() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static JSONObject fetch(String url, boolean get, String body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(get ? "GET" : "POST");
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new JSONObject(buffer.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void reportError(String message, Exception cause) {
        if (!silent && showError) {
            Log.e(TAG, name + ": " + message, cause);
        }
    }
}

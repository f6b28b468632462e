/*
 * Base for API request bodies. Subclasses fix method and hold a params object, getBody serializes
 * the whole object with Gson, and getSign hashes user id, method, body and token together.
 * Transient fields stay out of the body, so the token influences only the signature.
 */
package org.talvalio.piratebay.api.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.talvalio.piratebay.utils.Utils;

public class BaseRequest {

    protected String method = "base";
    private transient Boolean noAuth = false;

    private transient String userId = "";
    private transient String token = "";

    public void setToken(String token) {
        this.token = token;
    }

    protected String getToken() {
        return token;
    }

    public Boolean getNoAuth() {
        return noAuth;
    }

    public void setNoAuth(Boolean noAuth) {
        this.noAuth = noAuth;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getBody() {
        // disableHtmlEscaping keeps characters such as < and = literal in the sent JSON instead of
        // turning them into unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }


    public String getSignBody() {
        // The four parts are passed in the fixed order user id, method, body, token; reordering
        // them changes every signature.
        String[] list = {getUserId(), getMethod(), getBody(), getToken()};
        return Utils.Str.implode(":", list);
    }


    public String getMethod() {
        return method;
    }

    protected class NullParams {

    }


    public String getSign() {
        return md5(getSignBody());
    }

    public interface ErrorCallback {
        void error();
    }

    private ErrorCallback errorCallback = null;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public boolean errorCallbackExists() {
        return null != this.errorCallback;
    }

    public void callErrorCallback() {
        this.errorCallback.error();
    }


    /**
     * Returns 32 lowercase hex characters, two per digest byte. Masking with 0xFF turns byte -1
     * into ff, and byte 10 gives a, padded to 0a. If the MD5 algorithm is unavailable, the result
     * is an empty string.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return "";
    }
}

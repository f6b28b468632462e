package org.talvalio.piratebay.api.request.response;

/**
 * The error part of a failed reply. The code is kept as text, so a numeric code from the server is
 * read as its digits.
 */
public class ErrorResponse {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

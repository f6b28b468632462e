/*
 * Runtime exception whose getMessage returns the public message field.
 */
package org.talvalio.piratebay.net.exception;

public class FormException extends RuntimeException {
    public String form;
    public String message;

    @Override
    public String getMessage() {
        return message;
    }
}

/*
 * Runtime exception whose no-argument constructor uses the fixed MESSAGE text as its message.
 */
package org.talvalio.piratebay.net.exception;

public class UnauthorizedException extends RuntimeException {
    public static final String MESSAGE = "UnauthorizedException";

    public UnauthorizedException () {
        this(MESSAGE);
    }

    public UnauthorizedException (String message) {
        super(message);
    }
}

/*
 * Contract for an HTTP call configured with headers and an error handler, whose perform returns a
 * string. The handler maps an error code and message to the exception to throw.
 */
package org.talvalio.piratebay.net.methods;

import android.content.Context;

public interface HttpMethod {
    String NET_PROBLEM_ERROR_CODE = "NET_PROBLEM_ERROR_CODE";
    void addHeader(String key, String value);
    void setErrorHandler(ErrorHandler errorHandler);
    String perform(Context context) throws Throwable;

    interface ErrorHandler {
        RuntimeException handle(int errorCode, String message);
    }
}

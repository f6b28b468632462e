// Stand-in of the Fyber SDK's RequestError: written for this project because the Fyber SDK can't
// be had here. It carries a description of what went wrong.
package com.fyber.requesters;

public class RequestError {
    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

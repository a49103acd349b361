/*
 * Carries the HTTP status and, when an error body could be parsed, an ErrorResponseBody. hasBody
 * tells callers whether getBody is null.
 */
package com.obvaren.gespage.impl.wrapper.common;

/**
 * A device REST service answered with an error status.
 */
public class InvalidResponseException extends Exception {
    private final int mStatusCode;
    private final ErrorResponseBody mBody;

    public InvalidResponseException(int statusCode, ErrorResponseBody body) {
        // Produces a message such as "status 404".
        super("status " + statusCode);
        mStatusCode = statusCode;
        mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public boolean hasBody() {
        return mBody != null;
    }

    public ErrorResponseBody getBody() {
        return mBody;
    }
}

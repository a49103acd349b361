/*
 * Immutable wrapper, and DeviceProperty passes a null body when the reply had no readable stream.
 */
package com.obvaren.gespage.impl.wrapper.common;

/**
 * A successful answer of a device REST service.
 */
public class Response<T> {
    private final T mBody;

    public Response(T body) {
        mBody = body;
    }

    public T getBody() {
        return mBody;
    }
}

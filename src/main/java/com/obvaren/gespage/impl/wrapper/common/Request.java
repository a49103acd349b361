/*
 * Starts with an empty header map, so callers can add headers without setting one. DeviceProperty
 * copies every entry onto its connection.
 */
package com.obvaren.gespage.impl.wrapper.common;

/**
 * A request to a device REST service.
 */
public class Request {
    private RequestHeader mHeader = new RequestHeader();

    public void setHeader(RequestHeader header) {
        mHeader = header;
    }

    public RequestHeader getHeader() {
        return mHeader;
    }
}

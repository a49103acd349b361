/*
 * Insertion-ordered, so headers are applied in the order they were added. Putting the same name
 * twice replaces its value.
 */
package com.obvaren.gespage.impl.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP headers of a request to a device REST service.
 */
public class RequestHeader {
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public void put(String name, String value) {
        mHeaders.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}

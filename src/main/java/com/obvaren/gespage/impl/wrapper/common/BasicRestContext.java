/*
 * Reads the base URL once, at construction, so changing the property later affects only contexts
 * built afterwards.
 */
package com.obvaren.gespage.impl.wrapper.common;

/**
 * Where the device's REST services answer: the device itself, on loopback. The system property
 * gespage.device.rest points a run or a test at another address.
 */
public class BasicRestContext {
    private final String mBaseUrl;

    public BasicRestContext() {
        mBaseUrl = System.getProperty("gespage.device.rest", "http://127.0.0.1:8080");
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }
}

/*
 * Holds values that never change after construction. SetupRequestCommand copies each of them into
 * an intent extra.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.data;

/**
 * The server settings typed on the setup screen. The port may be empty.
 */
public class SetupRequestInput {
    private final String mServerIP;
    /**
     * Kept as text without parsing, and later passed unchanged to the Cocad client's setPort.
     */
    private final String mServerPort;
    private final boolean mSsl;

    public SetupRequestInput(String serverIP, String serverPort, boolean ssl) {
        mServerIP = serverIP;
        mServerPort = serverPort;
        mSsl = ssl;
    }

    public String getServerIP() {
        return mServerIP;
    }

    public String getServerPort() {
        return mServerPort;
    }

    public boolean isSsl() {
        return mSsl;
    }
}

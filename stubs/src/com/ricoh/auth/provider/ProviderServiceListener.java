package com.ricoh.auth.provider;

/*
 * Stand-in for the printer SDK's AAA provider service listener: told when the device's AAA service
 * becomes available or goes away.
 */
public interface ProviderServiceListener {
    void serviceAvailable();

    void serviceUnavailable();
}

/*
 * Keeps the signed-in user's name for the AAA service. createSSO stores the name, openSSOSession
 * and closeSSOSession open and end the session, and getSSOUserName gives the name only in between.
 * Closing clears the name, so opening again without a new createSSO makes getSSOUserName return
 * null.
 */
package com.obvaren.gespage.impl.auth.aaa.provider;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.GpUser;

/**
 * Gespage provider of the AAA service: holds the single sign-on of the signed-in Gespage user,
 * which the AAA service gives to the other applications of the device while its session is open.
 */
public class GespageProvider {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    // the provider name, used to select and remove it in the AAA service
    private static final String PROVIDER_NAME = "com.obvaren.gespage.GespageProvider";
    // the user name of the SSO
    private String ssoUserName;
    // true while the SSO session is open
    private volatile boolean sessionOpened = false;

    public String getName() {
        return PROVIDER_NAME;
    }

    /**
     * Create the SSO from the Gespage user.
     *
     * @param gpUser the GP user
     */
    public void createSSO(GpUser gpUser) {
        Logs.info(className, "createSSO", "SSO created for: " + gpUser.getUsername());
        // Only the name is kept here; the session stays closed until openSSOSession.
        ssoUserName = gpUser.getUsername();
    }

    public void openSSOSession() {
        Logs.info(className, "openSSOSession", "SSO session opened for: " + ssoUserName);
        sessionOpened = true;
    }

    public void closeSSOSession() {
        Logs.info(className, "closeSSOSession", "SSO session closed for: " + ssoUserName);
        sessionOpened = false;
        ssoUserName = null;
    }

    /**
     * Asked by the AAA service: the user name of the open SSO session, null when none is open.
     */
    public String getSSOUserName() {
        // Example: after createSSO for user u and then openSSOSession, this returns u; after
        // closeSSOSession it returns null.
        return sessionOpened ? ssoUserName : null;
    }
}

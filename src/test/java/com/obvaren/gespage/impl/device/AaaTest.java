/*
 * Checks that turning on the AAA device parameter makes the app register a provider with
 * AAAServiceManager, and that this provider's single sign-on user follows the app's sign-in and
 * logout. The parameter is read during the terminal check, so it must be set before that check
 * runs.
 */
package com.obvaren.gespage.impl.device;

import android.app.Application;

import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.manager.LogoutManager;
import com.ricoh.auth.provider.AAAServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;

@RunWith(RobolectricTestRunner.class)
public class AaaTest {

    /** With aaa_activated, the Gespage provider serves the device's AAA service with the signed-in user. */
    @Test
    public void signedInUserHasASingleSignOnSession() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceLogin.start(app);
        CocadServer server = TestSupport.startCocad();
        // The provider appears only after the check, so the wait below depends on this line coming
        // first.
        server.setDevParam("aaa_activated", "true");
        TestSupport.checkTerminal();
        TestSupport.waitFor("the provider", () -> AAAServiceManager.selectedProvider() != null);

        TestSupport.signIn("alice", "alice1");
        TestSupport.waitFor("the SSO session", () -> "alice".equals(AAAServiceManager.ssoUserName()));
        // Logging out through LogoutManager is what clears the SSO user name back to null.
        LogoutManager.getInstance().logoutUser();
        TestSupport.waitFor("the end of the session", () -> AAAServiceManager.ssoUserName() == null);
        server.stop();
    }
}

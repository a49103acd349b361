package com.obvaren.gespage.impl.device;

import android.app.Application;

import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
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
        server.setDevParam("aaa_activated", "true");
        TestSupport.checkTerminal();
        TestSupport.waitFor("the provider", () -> AAAServiceManager.selectedProvider() != null);

        new LoginRequestCommand(new LoginRequestInput("alice", "alice1", "keypad_up", LoginRequestInput.Kind.keyboard),
                new LoginResultReceiver(app)).execute(app);
        TestSupport.waitFor("the SSO session", () -> "alice".equals(AAAServiceManager.ssoUserName()));
        LogoutManager.getInstance().logoutUser();
        TestSupport.waitFor("the end of the session", () -> AAAServiceManager.ssoUserName() == null);
        server.stop();
    }
}

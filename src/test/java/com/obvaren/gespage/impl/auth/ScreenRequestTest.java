/*
 * Plays the device's screen requests against the app and checks the shown screen through
 * AuthScreenManager and the views over the panel. Only one view is shown at a time, and home or a
 * login success closes everything. A restricted display shuts screens out, and the failed screen's
 * OK or timeout leads to the initialisation screen.
 */
package com.obvaren.gespage.impl.auth;

import static com.obvaren.gespage.TestSupport.currentScreen;
import static com.obvaren.gespage.TestSupport.panelViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.ui.screen.AssociationRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.InitWaitingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.WaitingScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.device.DeviceScreens;

/** The device's screen requests shown over the panel, closed, restricted; the failed screen's way back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRequestTest {
    private DeviceScreens device;

    @Before
    public void setUp() {
        // A fresh device side for each test, set up after the app has answered its auth kind.
        device = TestSupport.startDeviceScreens();
        device.setDisplayRestricted(false);
        // Screen timeout of 30; only the timeout test lowers it, to 2, so that it fires within
        // that test's wait.
        DataAccessCenter.getInstance().getDevParam().setScreenTimeout(30);
    }

    private void request(String request) {
        device.requestScreen(request);
        // Idling runs the request's handling on the main looper before the asserts look.
        TestSupport.idle();
    }

    @Test
    public void deviceRequestShowsScreenAndHomeKeyClosesIt() {
        request("REQ_SHOW_LOGOUT_STARTED");
        assertTrue(currentScreen() instanceof WaitingScreen);
        // The screen is one view added over the panel.
        assertEquals(1, panelViews().size());
        device.pressHome();
        TestSupport.idle();
        assertNull(currentScreen());
        assertEquals(0, panelViews().size());
        // The device was told the display state twice: true when the screen was shown and false
        // when it was closed.
        assertEquals(Arrays.asList(true, false), device.dispStates());
        request("REQ_SHOW_ASSOCIATION");
        assertTrue(currentScreen() instanceof AssociationRootScreen);
        device.pressHome();
        TestSupport.idle();
        assertNull(currentScreen());
        request("REQ_SHOW_LOGOUT_FAILED");
        assertTrue(currentScreen() instanceof LoginFailedScreen);
    }

    @Test
    public void nextScreenReplacesCurrentAndLoginSucceededClosesAll() {
        // Set before the request so the failed screen takes this text.
        ErrorManager.getInstance().setErrorText("Wrong password");
        request("REQ_SHOW_LOGIN_CANCEL_STARTED");
        // The second request replaces the waiting screen rather than stacking over it, so there is
        // still one view.
        request("REQ_SHOW_LOGIN_FAILED");
        assertTrue(currentScreen() instanceof LoginFailedScreen);
        assertEquals(1, panelViews().size());
        assertEquals("Wrong password", ((TextView) panelViews().get(0).findViewById(R.id.msg_login_failed)).getText().toString());
        request("REQ_SHOW_LOGIN_SUCCEEDED");
        assertNull(currentScreen());
        assertEquals(0, panelViews().size());
        assertEquals(Arrays.asList(true, false), device.dispStates());
    }

    @Test
    public void restrictedDisplayClosesAndRefusesScreens() {
        request("REQ_SHOW_LOGOUT_STARTED");
        // Restricting the display while a screen is up closes it, and the next request is refused.
        device.setDisplayRestricted(true);
        request("REQ_SHOW_LOGOUT_STARTED");
        assertNull(currentScreen());
        assertEquals(0, panelViews().size());
        device.setDisplayRestricted(false);
        request("REQ_SHOW_LOGOUT_STARTED");
        assertTrue(currentScreen() instanceof WaitingScreen);
    }

    /** OK on the failed screen requests the login screen; the server is not set, so initialisation shows. */
    @Test
    public void failedScreenOkReturnsToLoginRequest() {
        request("REQ_SHOW_LOGIN_FAILED");
        // Only one view is up, so index 0 is the failed screen.
        panelViews().get(0).findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        // No server is configured in this test, so the login request leads to the initialisation
        // screen.
        assertTrue(currentScreen() instanceof InitWaitingScreen);
    }

    @Test
    public void failedScreenTimeoutReturnsToLoginRequest() {
        DataAccessCenter.getInstance().getDevParam().setScreenTimeout(2);
        request("REQ_SHOW_LOGIN_FAILED");
        assertTrue(currentScreen() instanceof LoginFailedScreen);
        // Polls until the lowered timeout has led to the login request, within waitFor's limit.
        TestSupport.waitFor("the login request", () -> currentScreen() instanceof InitWaitingScreen);
    }
}

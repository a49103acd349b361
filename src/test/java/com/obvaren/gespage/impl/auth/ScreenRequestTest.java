package com.obvaren.gespage.impl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.ui.screen.InitWaitingScreen;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.auth.ui.screen.WaitingScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;

import standin.device.DeviceScreens;

/** The device's screen requests shown over the panel, closed, restricted; the failed screen's way back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceScreens device;

    @Before
    public void setUp() {
        device = DeviceScreens.start(app);
        device.setDisplayRestricted(false);
        device.askCustomAuthKind();
        TestSupport.waitFor("the auth kind answer", () -> device.authKind() != null);
        DataAccessCenter.getInstance().getDevParam().setScreenTimeout(30);
    }

    static AuthScreen current() {
        return AuthScreenManager.getInstance().getCurrentScreen();
    }

    static List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void request(String request) {
        device.requestScreen(request);
        TestSupport.idle();
    }

    @Test
    public void deviceRequestShowsScreenAndHomeKeyClosesIt() {
        request("REQ_SHOW_LOGOUT_STARTED");
        assertTrue(current() instanceof WaitingScreen);
        assertEquals(1, views().size());
        device.pressHome();
        TestSupport.idle();
        assertNull(current());
        assertEquals(0, views().size());
        assertEquals(Arrays.asList(true, false), device.dispStates());
    }

    @Test
    public void nextScreenReplacesCurrentAndLoginSucceededClosesAll() {
        ErrorManager.getInstance().setErrorText("Wrong password");
        request("REQ_SHOW_LOGIN_CANCEL_STARTED");
        request("REQ_SHOW_LOGIN_FAILED");
        assertTrue(current() instanceof LoginFailedScreen);
        assertEquals(1, views().size());
        assertEquals("Wrong password", ((TextView) views().get(0).findViewById(R.id.msg_login_failed)).getText().toString());
        request("REQ_SHOW_LOGIN_SUCCEEDED");
        assertNull(current());
        assertEquals(0, views().size());
        assertEquals(Arrays.asList(true, false), device.dispStates());
    }

    @Test
    public void restrictedDisplayClosesAndRefusesScreens() {
        request("REQ_SHOW_LOGOUT_STARTED");
        device.setDisplayRestricted(true);
        request("REQ_SHOW_LOGOUT_STARTED");
        assertNull(current());
        assertEquals(0, views().size());
        device.setDisplayRestricted(false);
        request("REQ_SHOW_LOGOUT_STARTED");
        assertTrue(current() instanceof WaitingScreen);
    }

    /** OK on the failed screen requests the login screen; the server is not set, so initialisation shows. */
    @Test
    public void failedScreenOkReturnsToLoginRequest() {
        request("REQ_SHOW_LOGIN_FAILED");
        views().get(0).findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertTrue(current() instanceof InitWaitingScreen);
    }

    @Test
    public void failedScreenTimeoutReturnsToLoginRequest() {
        DataAccessCenter.getInstance().getDevParam().setScreenTimeout(1);
        request("REQ_SHOW_LOGIN_FAILED");
        assertTrue(current() instanceof LoginFailedScreen);
        TestSupport.waitFor("the login request", () -> current() instanceof InitWaitingScreen);
    }
}

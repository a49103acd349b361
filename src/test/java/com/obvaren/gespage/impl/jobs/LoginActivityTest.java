/*
 * Checks the launcher's Login activity in its two states. An unchecked terminal shows the progress
 * view and checks the device with the server; here the serial is unlicensed, so the check ends in
 * a refusal. A checked terminal shows the login form. The form's button goes through the same path
 * as the panel keypad: a refused password opens the panel's failed screen, and an accepted one
 * signs in on the device and starts the pending-jobs screen.
 */
package com.obvaren.gespage.impl.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ui.screen.Login;
import com.obvaren.gespage.impl.auth.ui.screen.LoginFailedScreen;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;

/** The launcher's Login activity, its server set by the gespage.server / gespage.port settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CocadServer server;

    @Before
    public void setUp() {
        server = TestSupport.startCocad();
        // Build.SERIAL is the device identity sent in the terminal check, so tests set it to the
        // ID the server knows unless they need another.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", TestSupport.DEVICE_ID);
    }

    @After
    public void tearDown() {
        // Closes the panel screens a test opened, and runs the looper so they finish before the
        // server stops.
        AuthScreen.closeAll();
        TestSupport.idle();
        server.stop();
    }

    private Login launch() {
        // Uses the package's launch intent so the activity starts as it does from the launcher;
        // setup drives it through create, start and resume.
        return Robolectric.buildActivity(Login.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
                .setup().get();
    }

    @Test
    public void uncheckedTerminalShowsProgressAndChecksWithTheSetServer() {
        // Clearing the terminal state, the server address and the last error makes this launch
        // begin an unchecked check from scratch, with the server taken from the settings.
        ETerminalSystem.getInstance().clean();
        DataAccessCenter.getInstance().getCocadClientService().setServer("");
        ErrorManager.getInstance().setErrorText("");
        // A serial the server refuses, so the check ends in the forbidden error.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "E335PC00512");
        Login login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loadingID).getVisibility());
        // Child 0 of the switcher is the progress side, and the login form is child 1.
        assertEquals(0, ((ViewSwitcher) login.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        String forbidden = app.getString(R.string.forbidden_error);
        TestSupport.waitFor("the licence refusal", () -> forbidden.equals(ErrorManager.getInstance().getErrorText()));
        // The first request the server receives is dev_token, and the refused serial is still
        // registered there.
        assertEquals("dev_token", server.calls().get(0));
        assertTrue(server.isRegistered("E335PC00512"));
    }

    @Test
    public void checkedTerminalShowsTheLoginForm() {
        TestSupport.checkTerminal();
        Login login = launch();
        assertEquals(1, ((ViewSwitcher) login.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        assertEquals("Username", ((TextView) login.findViewById(R.id.usernameTextViewID)).getText().toString());
        assertEquals("2.2.4", ((TextView) login.findViewById(R.id.versionTextViewID)).getText().toString());
    }

    private static void submit(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.userEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.connexionButton).performClick();
    }

    @Test
    public void formButtonSignsInAsThePanelsKeypadDoes() {
        DeviceLogin device = DeviceLogin.start(app);
        TestSupport.startDeviceScreens();
        TestSupport.checkTerminal();
        // The settings name another server; the one the device check used stays.
        System.setProperty("gespage.port", "1");
        Login login = launch();
        submit(login, "alice", "nope");
        TestSupport.waitFor("the failed screen", () -> TestSupport.currentScreen() instanceof LoginFailedScreen);
        // The refusal text appears on the panel's failed screen, and the device stays without a
        // signed-in user.
        assertEquals(app.getString(R.string.loginUPError),
                ((TextView) TestSupport.panelView(R.id.msg_login_failed)).getText().toString());
        assertNull(device.signedInUser());
        submit(login, "alice", "alice1");
        TestSupport.waitFor("alice signed in on the device", () -> "alice".equals(device.signedInUser()));
        TestSupport.idle();
        // After the accepted password, the app starts the pending-jobs screen.
        assertEquals(PendingJob.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests sign-out under Robolectric. Each test signs a user in through TestSupport.signIn against a
 * CocadServer and opens the activity the app started. It then triggers a logout from the device
 * key, a refused job list, inactivity, or two overlapping calls. DeviceLogout counts the device's
 * logout requests and shares the DeviceLogin, so the signed-in user can be checked too.
 * assertSignedOut waits for the screen to finish and one logout request, then checks the server
 * copy session, the device user, GpUser and the copy state. setUp clears the DataAccessCenter and
 * LogoutManager singletons first, so no state crosses tests.
 */
package com.obvaren.gespage.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.BillingCode;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Collections;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;
import standin.device.DeviceLogout;

/**
 * Signing out a user signed in through the app's login path (Cocad stand-in: auto_logout 120 s;
 * alice has no billing codes, carol three).
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CocadServer server;
    private DeviceLogin deviceLogin;
    private DeviceLogout device;
    /**
     * Incremented by the receiver on the login action. It counts the request from setUp's check
     * too, which is why the refused-job-list test resets it before waiting.
     */
    private int loginRequests;
    /**
     * The activity opened last, handed to the next open so it can be replaced as Android would
     * replace it.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void setUp() {
        DataAccessCenter.getInstance().clean();
        LogoutManager.getInstance().clean();
        server = TestSupport.startCocad();
        deviceLogin = DeviceLogin.start(app);
        device = DeviceLogout.start(app, deviceLogin);
        TestSupport.checkTerminal();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                loginRequests++;
            }
        }, new IntentFilter(TestSupport.SHOW_LOGIN));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs the user in through the app's login path and opens the screen of the given class it starts. */
    private <T extends Activity> T signIn(String user, String password, Class<T> screen) {
        TestSupport.signIn(user, password);
        T shown = open(screen);
        // PendingJob loads the list, then restarts itself with it.
        return screen == PendingJob.class ? open(screen) : shown;
    }

    /** Opens the screen the app started last, as Android does; the one it replaces goes. */
    private <T extends Activity> T open(Class<T> screen) {
        // The previous controller is passed in so it can be ended. Keeping the new one makes it
        // the screen replaced next time.
        ActivityController<T> controller = TestSupport.open(screen, shown);
        shown = controller;
        return controller.get();
    }

    /** Signed out on the server, the device and in the app, the screen finished. */
    private void assertSignedOut(String user, Activity screen) {
        // Both conditions are polled together because the device's logout request and the screen
        // finishing happen apart from the call that started them.
        TestSupport.waitFor("the logout", () -> screen.isFinishing() && device.logoutRequests() == 1);
        assertFalse(server.isCopySessionOpen(user));
        assertNull(deviceLogin.signedInUser());
        assertFalse(DataAccessCenter.getInstance().getGpUser().isConnected());
        assertFalse(DataAccessCenter.getInstance().getCopy().isCopySessionOpened());
    }

    @Test
    public void logoutKeyEndsTheCopySessionThenSignsOut() {
        // alice has no billing codes, so she reaches PendingJob with a copy session open. The
        // logout must end that session with exactly one end_copy_session call.
        PendingJob screen = signIn("alice", "alice1", PendingJob.class);
        assertTrue(server.isCopySessionOpen("alice"));
        assertEquals("alice", deviceLogin.signedInUser());
        device.pressLogoutKey();
        assertSignedOut("alice", screen);
        assertEquals(1, Collections.frequency(server.calls(), "end_copy_session"));
    }

    @Test
    public void logoutKeyWithoutCopySessionSignsOut() {
        // carol stops at BillingCode before any copy session opens. The logout must still sign her
        // out but never call end_copy_session.
        BillingCode screen = signIn("carol", "carol1", BillingCode.class);
        assertTrue(DataAccessCenter.getInstance().getGpUser().isConnected());
        device.pressLogoutKey();
        assertSignedOut("carol", screen);
        assertFalse(server.calls().contains("end_copy_session"));
    }

    @Test
    public void refusedJobListSignsOutAndShowsLogin() {
        PendingJob screen = signIn("alice", "alice1", PendingJob.class);
        // The call count before the click shows when the job list request has been made. The
        // server answers it with HTTP 500, then goes back to 200 once it is seen, so only that
        // request is refused.
        int calls = server.calls().size();
        server.setHttpStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
        screen.findViewById(R.id.refresh).performClick();
        TestSupport.waitFor("the job list request", () -> server.calls().size() > calls);
        server.setHttpStatus(HttpURLConnection.HTTP_OK);
        // setUp's check already sent a login request, so the count restarts here and only one sent
        // after this logout counts.
        loginRequests = 0;
        assertSignedOut("alice", screen);
        TestSupport.waitFor("the login screen request", () -> loginRequests > 0);
    }

    @Test
    public void inactivitySignsOut() {
        PendingJob screen = signIn("alice", "alice1", PendingJob.class);
        // auto_logout is 120 s. A touch at 100 s restarts the count, so reaching 200 s (100 s
        // since the touch) must not sign out. 21 s more makes 121 s since the touch, past 120, and
        // must.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertEquals(0, device.logoutRequests());
        assertTrue(server.isCopySessionOpen("alice"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertSignedOut("alice", screen);
    }

    @Test
    public void secondLogoutWhileOneRunsDoesNothing() throws InterruptedException {
        signIn("alice", "alice1", PendingJob.class);
        Thread first;
        // The first logout waits in JobCenter.lockDevice while the test holds the center.
        synchronized (DataAccessCenter.getInstance().getJobCenter()) {
            // The first logout needs its own thread because the test thread holds the JobCenter
            // lock that blocks it and must stay free to press the key.
            first = new Thread(() -> LogoutManager.getInstance().logoutUser());
            first.start();
            // The key is pressed only once the first logout is marked in progress. The second
            // logout must then do nothing, leaving the user connected while the first is blocked.
            TestSupport.waitFor("the first logout", () -> LogoutManager.getInstance().isLogoutInProgress());
            device.pressLogoutKey();
            TestSupport.idle();
            assertTrue(DataAccessCenter.getInstance().getGpUser().isConnected());
        }
        first.join();
        TestSupport.waitFor("the logout", () -> device.logoutRequests() == 1 && deviceLogin.signedInUser() == null);
        // After the first logout ends, 1.5 s of real time and an idle give a late second logout
        // time to show. There must still be exactly one logout request and one end_copy_session.
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals(1, device.logoutRequests());
        assertEquals(1, Collections.frequency(server.calls(), "end_copy_session"));
    }
}

/*
 * Tests ETerminalSystem.lifeCycleStatus against a CocadServer, on a terminal that has already
 * passed the check in setUp. After the check, a receiver records the SCREEN_KIND of each screen
 * request. Each test changes one thing before calling lifeCycleStatus: a server param, the
 * server's state, or the client's port. It then polls with waitFor for the expected effect:
 * refreshed params, a failed screen with its error text, or network logging switched on.
 */
package com.obvaren.gespage.impl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.cocad.CocadServer;

/** The periodic status of a checked terminal. */
@RunWith(RobolectricTestRunner.class)
public class CocadStatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> screens = new ArrayList<>();
    private CocadServer server;

    @Before
    public void setUp() {
        server = TestSupport.startCocad();
        // Status is only exercised on a checked terminal, so every test runs the check first. The
        // receiver is registered after it.
        TestSupport.checkTerminal();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screens.add(intent.getSerializableExtra("SCREEN_KIND"));
            }
        }, new IntentFilter("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN"));
    }

    @After
    public void tearDown() {
        // Logs.setNetworkLog is static, so the setting turned on by
        // activateLogSendsLinesToTheServer is reset here to keep it from reaching later tests.
        Logs.setNetworkLog(false);
        server.stop();
    }

    /** A new server params version makes the status fetch the server params again. */
    @Test
    public void newVersionRefetchesTheParams() {
        // The test expects this change to raise the server params version to "2", as asserted
        // below. The client must notice the new version in the status reply and fetch the params
        // again.
        server.setSrvParam("self_association", "keypad_p");
        // lifeCycleStatus returns before the poll's outcome is known, so the effect is waited for.
        ETerminalSystem.getInstance().lifeCycleStatus();
        TestSupport.waitFor("the new params",
                () -> "keypad_p".equals(DataAccessCenter.getInstance().getSrvParam().getSelfAssociation()));
        assertEquals("2", DataAccessCenter.getInstance().getSrvParam().getSrv_params_vs());
    }

    /** A server that is down gives the unreachable text and the failed screen. */
    @Test
    public void serverDownShowsUnreachable() {
        // With the server stopped the connection itself fails. That must give the
        // serverUnreachable text, unlike the silent server below, which gives server_error.
        server.stop();
        ETerminalSystem.getInstance().lifeCycleStatus();
        TestSupport.waitFor("the failed screen", () -> screens.contains(ScreenKind.LOGIN_FAILED));
        assertEquals(app.getString(R.string.serverUnreachable), ErrorManager.getInstance().getErrorText());
        assertTrue(ETerminalSystem.getInstance().anomalyDetected());
    }

    /** A server that takes the connection and never answers ends the request: the failed screen. */
    @Test
    public void serverThatNeverAnswersShowsTheFailure() throws IOException {
        // Port 0 picks a free port, and backlog 1 lets the system accept one pending loopback
        // connection. Nothing calls accept or writes, so the request connects but never gets a
        // reply. try-with-resources closes the socket when the test ends.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Only the client service's port changes, which sends the status request to the silent
            // socket instead of the server.
            DataAccessCenter.getInstance().getCocadClientService().setPort(Integer.toString(silent.getLocalPort()));
            ETerminalSystem.getInstance().lifeCycleStatus();
            // The wait must outlast the client's own timeout for the request, since only the end
            // of that request brings the failed screen.
            TestSupport.waitFor("the failed screen", () -> screens.contains(ScreenKind.LOGIN_FAILED));
            // A connection that never answers must end with server_error, not serverUnreachable.
            assertEquals(app.getString(R.string.server_error), ErrorManager.getInstance().getErrorText());
        }
    }

    /** The dev param activate_log sends the app's log lines to the server's logs service. */
    @Test
    public void activateLogSendsLinesToTheServer() {
        // Logging must start off, so its being on afterwards can only come from the activate_log
        // param.
        assertFalse(Logs.isNetworkLog());
        server.setDevParam("activate_log", "true");
        ETerminalSystem.getInstance().lifeCycleStatus();
        // Waiting for a logged line on the server proves lines are really sent, not only that the
        // flag changed.
        TestSupport.waitFor("a logged line", () -> !server.loggedLines().isEmpty());
        assertTrue(Logs.isNetworkLog());
    }
}

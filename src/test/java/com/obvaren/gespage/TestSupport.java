package com.obvaren.gespage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.AuthScreenManager;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.CocadInitializer;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.LoginResultReceiver;
import com.obvaren.gespage.manager.ErrorManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.cocad.CocadServer;
import standin.device.DeviceScreens;

/**
 * Helpers shared by the tests: runs the main looper while the app's executor and AsyncTask threads
 * deliver their work.
 */
public final class TestSupport {
    /**
     * Only static members; never instantiated.
     */
    private TestSupport() {
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        // Runs every task due now on the main looper, including tasks other threads posted
        // meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, failing after 60 s: every Cocad reply reaches
     * the app one second late (CocadJSONTask), and a loaded 2-core machine runs the chain slowly.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idles before each check, so results that background threads posted to the main
            // looper are delivered first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                // A 50 ms pause gives background threads time to progress between checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the deadline still ends the wait.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Device id the tests give the app (its serial number). */
    public static final String DEVICE_ID = "G435PC00341";

    /**
     * Starts the Cocad stand-in on a free loopback port with stubs/cocad-data.json and points the
     * app's CocadClientService (and Login's gespage.server / gespage.port settings) at it.
     */
    public static CocadServer startCocad() {
        CocadServer server = new CocadServer(new File("stubs/cocad-data.json"));
        int port;
        try {
            // Port 0 lets the system pick a free port, which is returned here.
            port = server.start(0);
        } catch (IOException e) {
            // Wrapped as unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        // Both the system properties and the client are set; the properties serve code that reads
        // gespage.server and gespage.port.
        System.setProperty("gespage.server", "127.0.0.1");
        System.setProperty("gespage.port", Integer.toString(port));
        CocadClientService cocad = DataAccessCenter.getInstance().getCocadClientService();
        cocad.setDeviceID(DEVICE_ID);
        cocad.setIsSsl(false);
        // Plain http, matching SSL switched off on the line before.
        cocad.setHttp("http://");
        cocad.setServer("127.0.0.1");
        cocad.setPort(Integer.toString(port));
        return server;
    }

    /**
     * The test's own step behind the licence check: hands ETerminalSystem a granted credential
     * reply; the chain then goes on (startup, srv params, dev params, status) against the server.
     */
    public static void grantLicence() {
        // A credential reply with code 200 and a device token, handed straight to ETerminalSystem
        // without any request.
        Map<String, String> reply = new HashMap<String, String>();
        reply.put("ret_code", "200");
        reply.put("dev", "test-device-token");
        ETerminalSystem.getInstance().fireEvent(CocadWebServiceName.CREDENTIALS, reply);
    }

    /** Action of the app's login screen request (ShowLoginRequestCommand). */
    public static final String SHOW_LOGIN = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_LOGIN_REQUEST_COMMAND";

    /**
     * Runs the whole device check chain against the server from startCocad(): the licence
     * refusal (device registered, then FORBIDDEN), grantLicence(), then startup, srv params, dev
     * params, status (the first pass in a JVM; later passes stop after srv params), until the
     * chain requests the login screen with no anomaly left.
     */
    public static void checkTerminal() {
        Context context = RuntimeEnvironment.getApplication();
        final String forbidden = context.getString(R.string.forbidden_error);
        // A one-slot array, so the anonymous receiver can change the count.
        final int[] loginRequests = new int[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                loginRequests[0]++;
            }
        };
        // Registered before prepare, so no login request from the chain is missed.
        context.registerReceiver(receiver, new IntentFilter(SHOW_LOGIN));
        // Clears the error text and terminal state left by earlier tests, so the waits below see
        // only this run.
        ErrorManager.getInstance().setErrorText("");
        ETerminalSystem.getInstance().clean();
        new CocadInitializer().prepare(context);
        waitFor("the licence refusal", () -> forbidden.equals(ErrorManager.getInstance().getErrorText()));
        // Login requests seen during the refusal phase do not count; only requests after the grant
        // end the wait.
        loginRequests[0] = 0;
        ErrorManager.getInstance().setErrorText("");
        grantLicence();
        waitFor("the device check", () -> {
            // Runs on each poll: a refusal that arrives after the grant is cleared and answered
            // with another grant.
            if (forbidden.equals(ErrorManager.getInstance().getErrorText())) {
                // a credential check still under way (e.g. a login screen's) was refused after the grant
                ErrorManager.getInstance().setErrorText("");
                grantLicence();
            }
            // Done once at least one login request has arrived and no anomaly remains.
            return loginRequests[0] > 0 && !ETerminalSystem.getInstance().anomalyDetected();
        });
        // Unregistered so the receiver stops counting after this call.
        context.unregisterReceiver(receiver);
    }

    /** Signs the user in through the app's own login path (keypad user and password), as the login screen does. */
    public static void signIn(String user, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // The result goes to a LoginResultReceiver on the application context.
        new LoginRequestCommand(new LoginRequestInput(user, password, "keypad_up", LoginRequestInput.Kind.keyboard),
                new LoginResultReceiver(app)).execute(app);
    }

    /**
     * Waits for the activity the app starts next, checks its class and opens it as Android does:
     * the shown one (if not null) is paused before and stopped and destroyed after.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, ActivityController<?> shown) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // only once.
        waitFor("a started " + type.getSimpleName(),
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The started intent must name the expected activity class.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        if (shown != null) {
            // The shown activity is paused before the new one is created and resumed, then stopped
            // and destroyed after it, the order Android uses.
            shown.pause();
        }
        // setup() runs create, start and resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        if (shown != null) {
            shown.stop().destroy();
        }
        // Delivers anything the new activity posted while starting.
        idle();
        return controller;
    }

    /** Starts the device's screen side and has it ask the app's auth kind, as the device does at its start. */
    public static DeviceScreens startDeviceScreens() {
        DeviceScreens device = DeviceScreens.start(RuntimeEnvironment.getApplication());
        device.askCustomAuthKind();
        // Waits, running the looper, until the app's answer to the question is in.
        waitFor("the auth kind answer", () -> device.authKind() != null);
        return device;
    }

    /** The app's screen shown over the panel (AuthScreenManager), or null. */
    public static AuthScreen currentScreen() {
        return AuthScreenManager.getInstance().getCurrentScreen();
    }

    /** The views the app put over the panel (its window manager), the top one last. */
    public static List<View> panelViews() {
        // Robolectric's window manager shadow lists the views added to the application's window
        // manager, in the order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The view with the id in the top view over the panel. */
    public static View panelView(int id) {
        List<View> views = panelViews();
        // The last view is the top one; findViewById returns null if that view lacks the id.
        return views.get(views.size() - 1).findViewById(id);
    }
}

package com.obvaren.gespage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.CocadInitializer;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.cocad.CocadServer;

/**
 * Helpers shared by the tests: runs the main looper while the app's executor and AsyncTask threads
 * deliver their work.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs what is queued on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Device id the tests give the app (Login's value). */
    public static final String DEVICE_ID = "G435PC00341";

    /**
     * Starts the Cocad stand-in on a free loopback port with stubs/cocad-data.json and points the
     * app's CocadClientService (and Login's gespage.server / gespage.port settings) at it.
     */
    public static CocadServer startCocad() {
        CocadServer server = new CocadServer(new File("stubs/cocad-data.json"));
        int port;
        try {
            port = server.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("gespage.server", "127.0.0.1");
        System.setProperty("gespage.port", Integer.toString(port));
        CocadClientService cocad = DataAccessCenter.getInstance().getCocadClientService();
        cocad.setDeviceID(DEVICE_ID);
        cocad.setIsSsl(false);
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
        final int[] loginRequests = new int[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                loginRequests[0]++;
            }
        };
        context.registerReceiver(receiver, new IntentFilter(SHOW_LOGIN));
        ErrorManager.getInstance().setErrorText("");
        ETerminalSystem.getInstance().clean();
        new CocadInitializer().prepare(context);
        waitFor("the licence refusal", () -> forbidden.equals(ErrorManager.getInstance().getErrorText()));
        loginRequests[0] = 0;
        ErrorManager.getInstance().setErrorText("");
        grantLicence();
        waitFor("the device check", () -> {
            if (forbidden.equals(ErrorManager.getInstance().getErrorText())) {
                // a credential check still under way (e.g. a login screen's) was refused after the grant
                ErrorManager.getInstance().setErrorText("");
                grantLicence();
            }
            return loginRequests[0] > 0 && !ETerminalSystem.getInstance().anomalyDetected();
        });
        context.unregisterReceiver(receiver);
    }
}

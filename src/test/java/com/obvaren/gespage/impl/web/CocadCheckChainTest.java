/*
 * Runs ETerminalSystem's device check under Robolectric against a CocadServer that each test
 * starts afresh. setUp also clears the ETerminalSystem singleton and registers a receiver that
 * records every screen request in order. The tests then compare three things with what the chain
 * should produce for an unknown device and for a licensed one: the server's recorded call names,
 * the params held in DataAccessCenter, and the recorded screens. The last test checks DevParam's
 * prop parsing on its own, with no server involved.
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

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.web.cocad.CocadInitializer;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.manager.ErrorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cocad.CocadServer;

/** The device check chain with the Cocad server (ETerminalSystem), from the first pass. */
@RunWith(RobolectricTestRunner.class)
public class CocadCheckChainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp. Broadcasts may arrive after the call that caused
     * them returns, so tests wait on its size with TestSupport.waitFor before comparing it.
     */
    private final List<Object> screens = new ArrayList<>();
    private CocadServer server;

    @Before
    public void setUp() {
        server = TestSupport.startCocad();
        // ETerminalSystem is a process-wide singleton, so clean() runs here to keep state left by
        // an earlier test from steering this one.
        ETerminalSystem.getInstance().clean();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A login request has no screen kind, so it is recorded as the string "login". Any
                // other request on the filter is recorded by its SCREEN_KIND extra, which is null
                // when the extra is absent.
                screens.add(TestSupport.SHOW_LOGIN.equals(intent.getAction()) ? "login" : intent.getSerializableExtra("SCREEN_KIND"));
            }
        }, filter());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static IntentFilter filter() {
        // Both actions share one filter and one receiver, so the list keeps screen requests and
        // login requests in the order they were sent.
        IntentFilter filter = new IntentFilter("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        filter.addAction(TestSupport.SHOW_LOGIN);
        return filter;
    }

    /** An unknown device is registered, then the licence server refuses it. */
    @Test
    public void unknownDeviceIsRegisteredThenRefused() {
        // prepare starts the chain; the results are waited for below rather than read at once.
        new CocadInitializer().prepare(app);
        String forbidden = app.getString(R.string.forbidden_error);
        TestSupport.waitFor("the refusal", () -> forbidden.equals(ErrorManager.getInstance().getErrorText()));
        // Only the first three server calls are fixed: a token request, the registration, then a
        // second token request. Later calls are not checked.
        assertEquals(Arrays.asList("dev_token", "register", "dev_token"), server.calls().subList(0, 3));
        assertTrue(server.isRegistered(TestSupport.DEVICE_ID));
        // Waiting for exactly two requests first keeps the equality check below from running while
        // broadcasts are still arriving.
        TestSupport.waitFor("the failed screen", () -> screens.size() == 2);
        assertEquals(Arrays.asList(ScreenKind.LOGIN_FAILED, ScreenKind.LOGIN_FAILED), screens);
        assertTrue(ETerminalSystem.getInstance().anomalyDetected());
    }

    /** Behind the licence the chain fills the params from the server and asks for the login screen. */
    @Test
    public void behindTheLicenceTheChainFillsTheParams() {
        // The assertions below read results without waiting, so checkTerminal must return only
        // after the chain has finished.
        TestSupport.checkTerminal();
        // containsAll proves only that each call was made, not their order or how often.
        assertTrue(server.calls().containsAll(Arrays.asList("startup", "srv_params", "dev_params", "status")));
        // The final screen request must be the login one, recorded as "login" by the receiver.
        assertEquals("login", screens.get(screens.size() - 1));
        DataAccessCenter dac = DataAccessCenter.getInstance();
        SrvParam srv = dac.getSrvParam();
        // The delta is zero, so the scale must be exactly 100.
        assertEquals(100f, srv.getPriceScale(), 0f);
        assertEquals("keypad_up", srv.getTypeKeypad());
        assertEquals("card_n", srv.getTypeCard());
        assertEquals("keypad_up", srv.getSelfAssociation());
        assertEquals("\u20ac", srv.getMoneyCode());
        DevParam dev = dac.getDevParam();
        assertEquals("1", dev.getDev_params_vs());
        assertEquals(120, dev.getAutoLogoutTimeout());
        assertEquals(60, dev.getDelayStatus());
        assertTrue(dev.isPublicMode());
        // The server stores the timeout as the string "120", while DevParam exposes it as the int
        // 120 checked above.
        assertEquals("120", server.storedDevParams(TestSupport.DEVICE_ID).get("auto_logout"));
        assertEquals("test-device-token", dac.getDeviceParams().getDeviceToken());
    }

    /** The props' rules: a name with no value is skipped, product ids lose the separator's space, clean() ends public mode. */
    @Test
    public void propsSkipANameWithoutValueAndCleanEndsPublicMode() {
        DevParam dev = new DevParam();
        // Three items: the product ids, public mode on, and auto_logout with no value, which
        // parsing must skip. "12345;678" splits at the semicolon into "12345" and "678".
        dev.parseDevProps("{item=[sdkj_product_id, 12345;678], item=[conf_public_mode, true], item=[auto_logout]}");
        assertEquals(Arrays.asList("12345", "678"), dev.getSdkjList());
        assertTrue(dev.isPublicMode());
        // clean() must set public mode back to false.
        dev.clean();
        assertFalse(dev.isPublicMode());
    }
}

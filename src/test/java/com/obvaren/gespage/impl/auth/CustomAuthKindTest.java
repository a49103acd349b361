/*
 * Checks, inside Robolectric, that the application object is the app's own class. It also checks
 * that the app answers the device's auth-kind broadcast with three true flags keyed by its package
 * name.
 */
package com.obvaren.gespage.impl.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomAuthKindTest {

    /** The device asks how to authenticate; the app answers with its meta-data flags. */
    @Test
    public void appStartsAndAnswersTheAuthKind() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GespageApplication);
        final Bundle[] answer = new Bundle[1];
        // An ordered broadcast: the app's receivers run first and set result extras, then this
        // final receiver reads them.
        app.sendOrderedBroadcast(new Intent("jp.co.ricoh.isdk.sdkservice.auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // getResultExtras(true) gives an empty bundle when none was set, so the
                        // wait ends either way and the assert below decides.
                        answer[0] = getResultExtras(true);
                    }
                }, null, 0, null, null);
        TestSupport.waitFor("the answer", () -> answer[0] != null);
        // The answer maps flag names to booleans under the package name; a missing entry gives
        // null and fails the assert.
        Map<String, Boolean> kind = (HashMap<String, Boolean>) answer[0].getSerializable(app.getPackageName());
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("login_ui", true);
        expected.put("login_logic", true);
        expected.put("accounting", true);
        assertEquals(expected, kind);
    }
}

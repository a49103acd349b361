/*
 * Checks that a device parameter read at the terminal check replaces the app's resource locale
 * with the locale the server sends.
 */
package com.obvaren.gespage.impl.device;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cocad.CocadServer;

@RunWith(RobolectricTestRunner.class)
public class ForcedLocaleTest {

    /** With device_force_locale, the app's texts follow the server's locale. */
    @Test
    public void serverLocaleIsForcedOnTheResources() {
        Application app = RuntimeEnvironment.getApplication();
        CocadServer server = TestSupport.startCocad();
        server.setSrvParam("locale", "fr");
        server.setDevParam("device_force_locale", "true");
        // Before the check the resources still give the default English text, so this assertion
        // shows that the check itself changes the locale.
        assertEquals("Welcome", app.getString(R.string.bienvenue));
        TestSupport.checkTerminal();
        assertEquals("Bienvenue", app.getString(R.string.bienvenue));
        server.stop();
    }
}

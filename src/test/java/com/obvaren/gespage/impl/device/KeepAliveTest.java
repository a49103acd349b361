/*
 * Checks that creating the application launches AppKeepAliveService, and that the service's start
 * command returns START_STICKY so Android recreates it after it is killed.
 */
package com.obvaren.gespage.impl.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.obvaren.gespage.impl.common.AppKeepAliveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /** The application's start starts the keep-alive service, which asks to be restarted if killed. */
    @Test
    public void applicationStartsTheStickyKeepAliveService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the startService calls made while the application was created, and
        // the first one recorded must be the keep-alive service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppKeepAliveService.class.getName(), started.getComponent().getClassName());
        // The service is built with the recorded intent and driven by hand, with flags 0 and start
        // id 1.
        int mode = Robolectric.buildService(AppKeepAliveService.class, started).create().get()
                .onStartCommand(started, 0, 1);
        assertEquals(Service.START_STICKY, mode);
    }
}

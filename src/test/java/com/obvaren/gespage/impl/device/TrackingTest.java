/*
 * Checks how the device's tracking events reach the app and the server. DeviceServices reports job
 * start and end, copies per user and registered users. The app turns these into JobCenter's
 * in-progress flag, per-user copy permissions, and counters that CocadServer charges at logout.
 * The permission granted at sign-in is what lets device.copy succeed, and the charge at logout
 * withdraws it.
 */
package com.obvaren.gespage.impl.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.constant.TrackingDetectionEvenValueName;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.manager.LogoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;
import standin.device.DeviceServices;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * The device's job events make a job in progress; the copies it reports for the signed-in user
     * (a duplex A4 sheet in black, an A4 face in colour) are charged by the server when the user
     * signs out, and the user's copy permission, set at sign-in, is taken back.
     */
    @Test
    public void copiesOfTheSignedInUserAreChargedAtSignOut() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceServices device = DeviceServices.start(app);
        DeviceLogin.start(app);
        CocadServer server = TestSupport.startCocad();
        TestSupport.checkTerminal();
        TestSupport.signIn("bob", "bob1");
        // The permission is granted after sign-in returns, so the test waits until the device
        // holds a record that allows colour copies.
        TestSupport.waitFor("bob's copy permission", () -> device.permissionOf("bob") != null
                && device.permissionOf("bob").getCopyFullColorSmall());

        JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();
        assertFalse(jobCenter.isJobInProgress());
        // true marks the copier job as started and false, later, as ended; idle lets the app
        // handle each event before the flag is read.
        device.sendJob("copier", true);
        TestSupport.idle();
        assertTrue(jobCenter.isJobInProgress());
        // The two monochrome faces of one A4 duplex sheet are counted together as 2 under
        // A4_bw_true. The colour landscape face is counted under A4 with duplex false. These give
        // the two counters asserted below.
        assertTrue(device.copy("bob", TrackingDetectionEvenValueName.iso_a4, TrackingDetectionEvenValueName.MONOCHROME,
                TrackingDetectionEvenValueName.DUPLEX_FACE1));
        assertTrue(device.copy("bob", TrackingDetectionEvenValueName.iso_a4, TrackingDetectionEvenValueName.MONOCHROME,
                TrackingDetectionEvenValueName.DUPLEX_FACE2));
        assertTrue(device.copy("bob", TrackingDetectionEvenValueName.iso_a4_landscape, TrackingDetectionEvenValueName.COLOR, null));
        device.sendJob("copier", false);
        TestSupport.idle();
        assertFalse(jobCenter.isJobInProgress());

        LogoutManager.getInstance().logoutUser();
        TestSupport.waitFor("the charge", () -> !server.chargedCounters("bob").isEmpty()
                && !device.permissionOf("bob").getCopyFullColorSmall());
        assertEquals(new HashSet<>(Arrays.asList("A4_bw_true=2", "A4_colour_false=1")),
                new HashSet<>(server.chargedCounters("bob")));
        // Bob's credit ends at zero once the charge is made; the tolerance covers float rounding.
        assertEquals(0f, server.creditOf("bob"), 0.001f);
        // Once the permission is withdrawn, the device refuses any further copy by bob.
        assertFalse(device.copy("bob", TrackingDetectionEvenValueName.iso_a4, TrackingDetectionEvenValueName.MONOCHROME, null));
        server.stop();
    }

    /** The users the device reports as registered get every permission. */
    @Test
    public void registeredUsersAreInitialised() {
        DeviceServices device = DeviceServices.start(RuntimeEnvironment.getApplication());
        // No one signs in here: reporting the users is enough to create their permission records.
        device.sendRegisteredUsers("alice", "carol");
        TestSupport.waitFor("the permissions", () -> device.permissionOf("carol") != null);
        // Carol's A3 colour copy succeeds because registration granted every permission, print
        // ones included.
        assertTrue(device.permissionOf("alice").getCopyBlackLarge() && device.permissionOf("alice").getPrtFullColorSmall());
        assertTrue(device.copy("carol", TrackingDetectionEvenValueName.iso_a3, TrackingDetectionEvenValueName.COLOR, null));
    }
}

/*
 * Drives the pending-jobs screen through pause and resume and checks which device locks
 * DeviceServices records as held. Locks are taken only while the screen is resumed: a reported
 * power mode adds the power lock, and a job selected before resuming also adds the offline, panel
 * and system-reset locks. Every pause releases all of them.
 */
package com.obvaren.gespage.impl.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.obvaren.gespage.R;
import com.obvaren.gespage.TestSupport;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import standin.cocad.CocadServer;
import standin.device.DeviceLogin;
import standin.device.DeviceServices;

@RunWith(RobolectricTestRunner.class)
public class LocksTest {

    /**
     * On the pending-jobs screen the power mode is locked when the device reports one; a job
     * selected just before the screen resumes takes the power, offline, panel and system-reset
     * locks, and pausing the screen releases them.
     */
    @Test
    public void pendingJobsScreenLocksTheDeviceWhileAJobIsInProgress() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceServices device = DeviceServices.start(app);
        DeviceLogin.start(app);
        CocadServer server = TestSupport.startCocad();
        TestSupport.checkTerminal();
        TestSupport.signIn("alice", "alice1");
        // the job list arrives and the screen reloads itself
        ActivityController<PendingJob> screen = TestSupport.open(PendingJob.class, TestSupport.open(PendingJob.class, null));
        assertTrue(device.heldLocks().isEmpty());

        // The device answers its power-mode query with mode 2, and the resumed screen then takes
        // the power mode lock.
        device.sendPowerModeResult(2);
        TestSupport.waitFor("the power mode lock", () -> device.heldLocks().contains(DeviceServices.POWER_MODE));
        screen.pause();
        // The release happens after the pause returns, so the looper runs before the set is
        // checked for being empty.
        TestSupport.idle();
        assertTrue(device.heldLocks().isEmpty());

        ListView jobs = screen.get().findViewById(R.id.jobListView);
        // The click happens while the screen is paused, so the four locks come only when resume
        // runs with the job selected.
        jobs.performItemClick(jobs.getAdapter().getView(0, null, jobs), 0, 0);
        screen.resume();
        TestSupport.waitFor("the locks", () -> device.heldLocks().size() == 4);
        assertEquals(new HashSet<>(Arrays.asList(DeviceServices.POWER_MODE, DeviceServices.OFFLINE,
                DeviceServices.PANEL_STATE, DeviceServices.SYSTEM_RESET)), device.heldLocks());
        screen.pause();
        TestSupport.idle();
        assertTrue(device.heldLocks().isEmpty());
        server.stop();
    }
}

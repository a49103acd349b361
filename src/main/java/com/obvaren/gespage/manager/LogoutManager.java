/*
 * Runs at most one user logout at a time, guarded by an atomic in-progress flag that logoutUser
 * sets on entry and clears when it ends, and that clean() also resets. If a copy session is open,
 * the device is locked and the session is ended with a logout request command. Otherwise the
 * logout intent is sent, the shared data center is cleaned and the current activity is finished.
 * The nested receiver starts this same logoutUser path from a system broadcast.
 */
package com.obvaren.gespage.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogoutManager {
    private static LogoutManager instance = new LogoutManager();
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    /**
     * Shared by every caller of the singleton, so concurrent logout triggers all see the same
     * flag.
     */
    private final AtomicBoolean isLogoutInProgress = new AtomicBoolean(false);

    /**
     * Returns the holder's instance, which is built when the holder class is first loaded.
     */
    public static LogoutManager getInstance() {
        return LogoutManager.LogoutManagerHolder.instance;
    }

    public void clean() {
        Logs.info(className, "clean", "------- cleaning logoutManager -------");
        // Forces the guard off, so the next logoutUser call will run even if a logout was marked
        // in progress.
        isLogoutInProgress.set(false);
    }

    public boolean isLogoutInProgress() {
        return isLogoutInProgress.get();
    }

    /**
     * Returns true unless a logout is in progress; the message collects a blocking reason, and an
     * empty message means nothing blocks.
     */
    public boolean isSafeToChangeUserLoginState() {
        String cannotLogoutLoginMsg = "";
        if (isLogoutInProgress()) {
            cannotLogoutLoginMsg = "logout in progress";
        }

        if (cannotLogoutLoginMsg.isEmpty()) {
            return true;
        }

        Logs.info(className, "isSafeToChangeUserLoginState", "Cannot perform logout or login operation as " +
                cannotLogoutLoginMsg);
        return false;
    }

    public void logoutUser() {
        // The atomic false-to-true swap lets only one of two overlapping calls run the logout; the
        // other only logs and returns.
        if (isLogoutInProgress.compareAndSet(false, true)) {
            Logs.info(className, "logoutUser", "User logout is now in progress");

            JobCenter jobCenter = DataAccessCenter.getInstance().getJobCenter();
            DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            Copy copyService = dataAccessCenter.getCopy();
            CocadClientService cocadClientService = dataAccessCenter.getCocadClientService();


            if (copyService.isCopySessionOpened()) {
                // A copy session is still open: lock the device and end the session with a logout request
                jobCenter.lockDevice();
                cocadClientService.endCopySession(new LogoutRequestCommand());
            }else{
                // The logout intent is sent before dataAccessCenter.clean(), while the application
                // context and data objects are still in place.
                Context gespageAppContext = GespageApplication.getmApplicationContext();
                LogoutRequestCommand requestCommand = new LogoutRequestCommand();
                requestCommand.sendIntent(gespageAppContext);
                dataAccessCenter.clean();
                Activity currentActivity = GespageActivityManager.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    Logs.info(className, "logoutUser", "finishing activity");
                    currentActivity.finish();
                }
            }
            // Cleared after either branch, so a later logout request is accepted again.
            isLogoutInProgress.set(false);
        } else {
            Logs.info(className, "logoutUser", "User logout already in progress");
        }
    }

    /**
     * The device's logout request (logout key on the panel), declared in the manifest: the user
     * is signed out on the server, the device and the app.
     */
    public static class DeviceLogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the whole logout, including finishing the
            // activity, runs there.
            LogoutManager.getInstance().logoutUser();
        }
    }

    /**
     * Holder class gives lazy, thread-safe creation through class loading.
     */
    private static class LogoutManagerHolder {
        private static final LogoutManager instance = new LogoutManager();
    }
}

/*
 * Runs once a login attempt has finished and reads the signed-in user from DataAccessCenter, which
 * the login must already have filled. On success it enables the user's tracking permissions and
 * opens an AAA session if the device parameters turn it on. It then closes every login screen and
 * starts PendingJob. On failure it only broadcasts a request for the LOGIN_FAILED screen and
 * leaves the open screens alone.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.aaa.AAAManager;
import com.obvaren.gespage.impl.auth.tracking.UserPermissionManager;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;

/**
 * Takes the device's login result: a signed-in user leaves the login screens for the pending-jobs
 * screen; a refused login shows the failed screen with the text the login left in ErrorManager.
 */
public class LoginResultReceiver implements LoginRequestCommand.ResultReceiver {

    private final Context mContext;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public LoginResultReceiver(final Context context) {
        // The application context outlives the screen that built this receiver, so a later
        // startActivity or broadcast does not hold on to a finished activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onReceiveResult(final boolean result) {
        Logs.info(className, "onReceiveResult", "login result: " + result);
        if (result) {
            final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            new UserPermissionManager(mContext).enableUserPermission(dataAccessCenter.getGpUser().getUsername());
            if (dataAccessCenter.getDevParam().isAaaActivated()) {
                AAAManager.getInstance().openAAASession(dataAccessCenter.getGpUser());
            }
            AuthScreen.closeAll();
            final Intent intent = new Intent(mContext, PendingJob.class);
            // Required because an application context has no activity task to start the new
            // activity in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            final Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
            Logs.info(className, "onReceiveResult", "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_FAILED.toString());
            mContext.sendBroadcast(intent);
        }
    }
}

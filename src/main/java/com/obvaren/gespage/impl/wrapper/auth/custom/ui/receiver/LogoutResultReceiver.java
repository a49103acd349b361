/*
 * Clears the session and finishes the front activity whatever the device answered, and does both
 * before any next screen is requested. That way no following screen still shows the old user's
 * data. Only the last step depends on the result: a ShowLoginRequestCommand broadcast, or a
 * LOGOUT_FAILED screen request.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.manager.GespageActivityManager;

/**
 * Gets the device's logout result: clears the session data, finishes the front activity, then
 * requests the login screen, or the logout failed screen when the device refused.
 */
public class LogoutResultReceiver implements LogoutRequestCommand.ResultReceiver {
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
    private final Context mContext;

    public LogoutResultReceiver(final Context context) {
        // Stores the context exactly as passed, unlike LoginResultReceiver, which switches to the
        // application context.
        mContext = context;
    }

    @Override
    public void onReceiveResult(final boolean result) {
        Logs.info(className, "onReceiveResult", "logout result: " + result);
        DataAccessCenter.getInstance().clean();

        final Activity currentActivity = GespageActivityManager.getInstance().getCurrentActivity();
        // getCurrentActivity may return null. In that case only the data is cleared, and the next
        // screen is still requested.
        if (currentActivity != null) {
            Logs.info(className, "onReceiveResult", "finishing activity");
            currentActivity.finish();
        }

        if (result) {
            new ShowLoginRequestCommand().execute(mContext);
        } else {
            final Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            intent.putExtra("SCREEN_KIND", ScreenKind.LOGOUT_FAILED);
            Logs.info(className, "onReceiveResult", "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGOUT_FAILED.toString());
            mContext.sendBroadcast(intent);
        }
    }
}

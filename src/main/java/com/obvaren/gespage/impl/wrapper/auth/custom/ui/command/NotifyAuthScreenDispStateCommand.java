/*
 * Sends an ordered broadcast that carries the calling package and a displayed flag, and only
 * receivers holding the command permission get it. The final receiver passed to
 * sendOrderedBroadcast runs after all the others and logs whatever RESULT they left. Nothing goes
 * back to the caller, so execute returns before any answer arrives.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Tells the device that the application's top screen opened (true) or closed (false). The
 * device's answer (RESULT) is logged.
 */
public class NotifyAuthScreenDispStateCommand implements SsdkCommand {
    /**
     * Keeps the simple class name as the log tag, for example
     * "a.b.NotifyAuthScreenDispStateCommand" becomes "NotifyAuthScreenDispStateCommand".
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private static final String ACTION = "jp.co.ricoh.isdk.sdkservice.auth.custom.ui.REQ_NOTIFY_AUTH_SCREEN_DISP_STATE";
    private static final String CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";

    private final boolean mIsDisplayed;

    public NotifyAuthScreenDispStateCommand(boolean isDisplayed) {
        mIsDisplayed = isDisplayed;
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("IS_DISPLAYED", mIsDisplayed);
        Logs.info(className, "execute", "send(" + intent.getAction() + ") displayed: " + mIsDisplayed);
        // getResultExtras(true) makes an empty bundle when no receiver set one, so a missing
        // answer is logged as null instead of failing.
        context.sendOrderedBroadcast(intent, CMD_PERMISSION, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logs.info(className, "onReceive", "result: " + getResultExtras(true).get("RESULT"));
            }
        }, null, 0, null, null);
    }
}

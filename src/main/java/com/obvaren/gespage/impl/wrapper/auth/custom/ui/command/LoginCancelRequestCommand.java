/*
 * Registers a one-shot receiver for the cancel answer, then broadcasts the cancel request. The two
 * are linked only by action, so each execute call adds its own receiver.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Asks the device to cancel the login it is running (REQ_LOGIN_CANCEL) and reports the device's
 * answer (SYS_RES_LOGIN_CANCEL) to the receiver.
 */
public class LoginCancelRequestCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
    private final ResultReceiver mResultReceiver;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public LoginCancelRequestCommand(final ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    @Override
    public void execute(final Context context) {
        // Registered before the request goes out so an early answer is not missed; only senders
        // holding EVENT_PERMISSION can deliver it.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                // A missing RESULT counts as false.
                mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                // Unregistered after the first answer, through the context given to execute, so
                // this receiver handles one answer only.
                context.unregisterReceiver(this);
            }
        }, new IntentFilter("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN_CANCEL"), EVENT_PERMISSION, null);

        final Intent intent = new Intent("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.REQ_LOGIN_CANCEL");
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        // Only receivers holding CMD_PERMISSION get the request.
        context.sendBroadcast(intent, CMD_PERMISSION);
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}

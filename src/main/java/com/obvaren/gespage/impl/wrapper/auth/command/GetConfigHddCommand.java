/*
 * Asks this app's own receiver, through an ordered broadcast, to read the server settings from the
 * properties file, and passes back one success flag. The caller gets that flag through
 * ResultReceiver once the broadcast has gone through every receiver.
 */
package com.obvaren.gespage.impl.wrapper.auth.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Reads the server settings from the properties file on the HDD (GetConfigHddReceiver) and
 * reports whether they were read.
 */
public class GetConfigHddCommand implements SsdkCommand {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private static final String ACTION = "com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND";

    private final ResultReceiver mResultReceiver;

    public GetConfigHddCommand(ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent(ACTION);
        // Limits the broadcast to receivers in this package.
        intent.setPackage(context.getPackageName());
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultExtras(true) gives an empty bundle when no receiver set extras, so a
                // missing RESULT reads as false.
                mResultReceiver.onReceiveResult(getResultExtras(true).getBoolean("RESULT", false));
            }
        }, null, 0, null, null);
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean requestHasSuccess);
    }
}

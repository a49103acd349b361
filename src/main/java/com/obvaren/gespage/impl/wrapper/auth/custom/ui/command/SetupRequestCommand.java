/*
 * Puts the setup screen's server address, port and SSL flag into an ordered broadcast that stays
 * inside this application, where SetupRequestReceiver handles it. The anonymous final receiver
 * runs after every other receiver and passes the RESULT it finds to the caller's ResultReceiver.
 * The caller therefore learns the outcome later, not from execute.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.SetupRequestInput;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Applies the server settings (SetupRequestReceiver) and reports the result on the main thread.
 */
public class SetupRequestCommand implements SsdkCommand {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private static final String ACTION = "com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND";

    private final SetupRequestInput mInput;
    private final ResultReceiver mResultReceiver;

    public SetupRequestCommand(SetupRequestInput input, ResultReceiver receiver) {
        mInput = input;
        mResultReceiver = receiver;
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent(ACTION);
        // setPackage limits delivery to this application, so other apps registered for the same
        // action never receive the server settings.
        intent.setPackage(context.getPackageName());
        intent.putExtra("SERVER_IP", mInput.getServerIP());
        intent.putExtra("SERVER_PORT", mInput.getServerPort());
        intent.putExtra("SSL", mInput.isSsl());
        Logs.info(className, "execute", "send(" + intent.getAction() + ") server: " + mInput.getServerIP());
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Becomes false when no receiver wrote RESULT, for example when none is registered
                // for the action.
                mResultReceiver.onReceiveResult(getResultExtras(true).getBoolean("RESULT", false));
            }
        }, null, 0, null, null);
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}

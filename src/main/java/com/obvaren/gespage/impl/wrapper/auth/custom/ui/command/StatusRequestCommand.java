/*
 * Runs one terminal status poll synchronously on the calling thread, outside StatusUpdater's timed
 * schedule, and then calls the receiver.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Refresh request: runs one status poll of the terminal now and reports back to the caller.
 */
public class StatusRequestCommand implements SsdkCommand {

    private final ResultReceiver mResultReceiver;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public StatusRequestCommand(final ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    @Override
    public void execute(final Context context) {
        Logs.info(className, "execute", "status poll requested");
        ETerminalSystem.getInstance().lifeCycleStatus();
        // Always reports true once lifeCycleStatus returns. An exception from the poll leaves
        // execute, and the receiver is then never called.
        mResultReceiver.onReceiveResult(true);
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}

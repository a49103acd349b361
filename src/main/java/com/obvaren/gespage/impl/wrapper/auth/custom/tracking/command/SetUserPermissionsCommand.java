/*
 * Builds an ordered broadcast carrying the subject list and this app's package name, gated by the
 * app command permission. The result receiver added to the broadcast runs after all other
 * receivers. It reads RESULT from the result extras and calls ResultReceiver once with that flag.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

import java.util.ArrayList;

import jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.Subject;

/**
 * Sends the users' permissions (Subjects) to the device's tracking service and reports its result.
 * The request is an ordered broadcast; the device answers RESULT in the result extras.
 */
public class SetUserPermissionsCommand implements SsdkCommand {
    private static final String ACTION = "com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.SET_USER_PERMISSIONS_COMMAND";
    private static final String EXTRA_SUBJECTS = "SUBJECTS";
    private static final String APP_CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    private final ArrayList<Subject> mSubjects;
    private final ResultReceiver mResultReceiver;

    public SetUserPermissionsCommand(final ArrayList<Subject> subjects, final ResultReceiver receiver) {
        mSubjects = subjects;
        mResultReceiver = receiver;
    }

    @Override
    public void execute(final Context context) {
        final Intent intent = new Intent(ACTION);
        // Tells the receiving service which app sends the subjects.
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        // The list goes in as a Serializable extra under "SUBJECTS", the same key
        // TrackingEventReceiverWrapper reads from REGISTERED_USERS.
        intent.putExtra(EXTRA_SUBJECTS, mSubjects);
        // mSubjects must not be null, since size() is read for the log.
        Logs.info(className, "execute", "send(" + intent.getAction() + ") subjects: " + mSubjects.size());
        // Only receivers holding APP_CMD_PERMISSION get the request; the empty Bundle passed last
        // gives them a result extras bundle to write RESULT into.
        context.sendOrderedBroadcast(intent, APP_CMD_PERMISSION, new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent resultIntent) {
                final Bundle result = getResultExtras(true);
                // No answer from the device counts as a failure.
                mResultReceiver.onReceiveResult(result.getBoolean("RESULT", false));
            }
        }, null, 0, null, new Bundle());
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}

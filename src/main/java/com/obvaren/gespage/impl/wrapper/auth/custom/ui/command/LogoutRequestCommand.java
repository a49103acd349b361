/*
 * Logout runs in one of two paths. With an open copy session, execute asks the Cocad client to end
 * it and passes itself as the callback; fireEvent then calls sendIntent once the END_COPY_SESSION
 * answer arrives. Without one, execute calls sendIntent at once. sendIntent may register a
 * one-shot receiver for SYS_RES_LOGOUT, disables the connected user's permissions, closes the AAA
 * session when it is activated, and broadcasts REQ_LOGOUT.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.aaa.AAAManager;
import com.obvaren.gespage.impl.auth.tracking.UserPermissionManager;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.GespageActivityManager;

import java.util.Map;

/**
 * Signs the user out: ends an open copy session on the Gespage server, then sends the device a
 * custom UI logout request and, if a receiver is set, reports the device's logout result to it.
 */
public class LogoutRequestCommand implements SsdkCommand, ICocadWebService {

    /**
     * Permission required for the logout request broadcast sent to the device.
     */
    private static final String CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    /**
     * Permission required for the device's system event broadcasts.
     */
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
    /**
     * May be null; then no logout answer is listened for, and fireEvent clears the data itself.
     */
    private final ResultReceiver mResultReceiver;
    /**
     * Kept for fireEvent, which runs after execute returns.
     */
    private Context mContext;
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * No receiver: the device's logout answer is not reported.
     */
    public LogoutRequestCommand() {
        this(null);
    }

    public LogoutRequestCommand(final ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    @Override
    public void execute(final Context context) {
        mContext = context;
        final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();

        // The copy session must end before the device logout, so this branch defers sendIntent to
        // fireEvent.
        if (dataAccessCenter.getCopy().isCopySessionOpened()) {
            dataAccessCenter.getCocadClientService().endCopySession(this);
        } else {
            sendIntent(context);
        }
    }

    /**
     * Broadcasts the logout request to the device and, if a receiver is set,
     * reports the device's logout result to it.
     */
    public void sendIntent(final Context context) {

        if (mResultReceiver != null) {
            // Registered before REQ_LOGOUT is sent so the answer is not missed; only senders
            // holding EVENT_PERMISSION can deliver it.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context receiverContext, final Intent intent) {
                    final boolean isSuccess = intent.getBooleanExtra("RESULT", false);
                    // Unregistered before the callback, so the receiver gets only one answer.
                    context.unregisterReceiver(this);
                    mResultReceiver.onReceiveResult(isSuccess);
                }
            }, new IntentFilter("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGOUT"),
                    EVENT_PERMISSION, null);
        }
        final GpUser user = DataAccessCenter.getInstance().getGpUser();
        // Permissions and the AAA session are closed only for a connected user; the logout request
        // is sent either way.
        if (user.isConnected()) {
            new UserPermissionManager(context).disableUserPermission(user.getUsername());
            if (DataAccessCenter.getInstance().getDevParam().isAaaActivated()) {
                AAAManager.getInstance().closeAAASession();
            }
        }
        final Intent intent = new Intent("jp.co.ricoh.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT");
        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");
        context.sendBroadcast(intent, CMD_PERMISSION);
    }

    /**
     * End of the copy session: the device is signed out next. Without a receiver, the data is
     * cleared and the front activity finished here, as LogoutManager does without a copy session.
     */
    @Override
    public void fireEvent(final CocadWebServiceName event, final Map map) {
        Logs.info(className, "fireEvent", "event: " + event + " map: " + map);

        // Other events do nothing; the device logout is sent only after END_COPY_SESSION.
        if (event == CocadWebServiceName.END_COPY_SESSION) {
            // mContext is null when fireEvent is reached without execute; the application context
            // is used then.
            final Context context = (mContext != null) ? mContext : GespageApplication.getmApplicationContext();
            sendIntent(context);

            // With a receiver set, this method neither clears the data nor finishes the activity.
            if (mResultReceiver == null) {
                DataAccessCenter.getInstance().clean();
                final Activity currentActivity = GespageActivityManager.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    Logs.info(className, "fireEvent", "finishing activity");
                    currentActivity.finish();
                }
            }
        }
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}

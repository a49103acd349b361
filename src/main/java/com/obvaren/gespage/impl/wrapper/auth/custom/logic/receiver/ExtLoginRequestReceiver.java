/*
 * Handles the device's external login request. It records the request id on the shared GpUser and
 * decides acceptance from that user's state. It then builds an ExtLoginResponse from the user and
 * the selected account and sends it at once through ExternalAuthResponseCommand.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.command.ExternalAuthResponseCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;

/**
 * The login logic side: the device asks it (SYS_REQ_EXT_LOGIN, with the request id REQ_ID and the
 * USER_ID of the app's REQ_LOGIN) whether to sign the user in. The user is accepted when the
 * server authenticated that user; the answer carries the permissions the copy session gave.
 */
public class ExtLoginRequestReceiver extends BroadcastReceiver {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
        final GpUser gpUser = dataAccessCenter.getGpUser();
        // Stored on the shared GpUser first, then read back for both the log and the answer.
        gpUser.setReqId(intent.getStringExtra("REQ_ID"));
        // Example: a connected user "alice" with USER_ID "alice" gives true; USER_ID "bob", or a
        // user who is not connected, gives false.
        final boolean accepted = gpUser.isConnected() && gpUser.getUsername().equals(intent.getStringExtra("USER_ID"));
        Logs.info(className, "onReceive", "reqId: " + gpUser.getReqId() + " accepted: " + accepted);

        final ExtLoginResponse response = new ExtLoginResponse(gpUser.getReqId(), accepted, gpUser.getUsername(),
                gpUser.getDisplayName(), gpUser.getEmail(), gpUser.getCardID(),
                dataAccessCenter.getAccCenter().getSelectedAcc(), gpUser.getMfpFunctionPermissions());
        // An answer is sent for every request, refused ones included, and it always carries the
        // connected user's fields.
        new ExternalAuthResponseCommand(response).execute(context);
    }
}

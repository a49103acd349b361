/*
 * Turns an ExtLoginResponse into the RES_EXT_LOGIN broadcast: each field becomes an extra under
 * the key the device reads, and the intent is sent once without waiting for an answer. Only
 * receivers holding the custom UI command permission get it.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Sends the login logic's answer to the device's login request (SYS_REQ_EXT_LOGIN). The device
 * signs the user in only when the answer carries its request id and accepts the user.
 */
public class ExternalAuthResponseCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    private final ExtLoginResponse mResponse;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public ExternalAuthResponseCommand(final ExtLoginResponse response) {
        mResponse = response;
    }

    @Override
    public void execute(final Context context) {
        final Intent intent = new Intent("jp.co.ricoh.isdk.sdkservice.auth.custom.logic.RES_EXT_LOGIN");
        // The device matches the answer to its request by REQ_ID; it is the id
        // ExtLoginRequestReceiver read from the request.
        intent.putExtra("REQ_ID", mResponse.getReqId());
        intent.putExtra("RESULT", mResponse.isResult());
        intent.putExtra("USER_ID", mResponse.getUserId());
        intent.putExtra("DISPLAY_NAME", mResponse.getDisplayName());
        intent.putExtra("MAIL_ADDRESS", mResponse.getEmail());
        intent.putExtra("CARD_ID", mResponse.getCardId());
        // BILLING_CODE carries whatever the response holds; ExtLoginRequestReceiver fills it with
        // the account selected in AccCenter.
        intent.putExtra("BILLING_CODE", mResponse.getBillingCode());
        intent.putExtra("PERMISSIONS", mResponse.getPermissions());
        Logs.info(className, "execute", "send(" + intent.getAction() + ") reqId: " + mResponse.getReqId()
                + " result: " + mResponse.isResult());
        context.sendBroadcast(intent, CMD_PERMISSION);
    }
}

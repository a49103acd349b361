/*
 * Sends this app's show-screen broadcast with the kind LOGIN_MIXED_K; the screen is shown by
 * whichever receiver handles that action.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Requests the alternative-keyboard login screen; its mode (print code or user and password) is
 * the IS_PRINT_CODE preference the caller wrote.
 */
public class LoginMixedRequestCommand implements SsdkCommand {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    @Override
    public void execute(final Context context) {
        final Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
        // No mode extra is sent, so the caller must write IS_PRINT_CODE before execute.
        intent.putExtra("SCREEN_KIND", ScreenKind.LOGIN_MIXED_K);
        Logs.info(className, "execute", "send (" + intent.getAction() + ") kind: " + ScreenKind.LOGIN_MIXED_K.toString());
        context.sendBroadcast(intent);
    }
}

/*
 * Sends a plain, unordered broadcast to this application's own package asking for the login
 * screen, and nothing comes back. LogoutResultReceiver uses it after a successful logout.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Requests the login screen. The screen switcher applies its rules (alternative keyboard, Cocad
 * not yet initialised) to the request. May be executed from any thread.
 */
public class ShowLoginRequestCommand implements SsdkCommand {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private static final String ACTION = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_LOGIN_REQUEST_COMMAND";

    @Override
    public void execute(Context context) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        // Unordered, so every matching receiver gets it at once and none of them can return an
        // answer.
        context.sendBroadcast(intent);
    }
}

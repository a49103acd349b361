/*
 * Broadcast receiver registered for two actions under the event permission. Each broadcast becomes
 * one SystemScreenRequest, passed with null params to AuthScreenSwitcher.switchScreen.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;

/**
 * Takes the system screen display requests to the screen switcher: the device's requests
 * (SYS_REQ_SHOW_SCREEN, extra SCREEN_REQUEST = the name of a {@link SystemScreenRequest}) and the
 * application's own login screen request (ShowLoginRequestCommand).
 */
public class SystemScreenRequestReceiver extends BroadcastReceiver {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private static final String ACTION_SYS_REQ_SHOW_SCREEN = "jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_REQ_SHOW_SCREEN";
    private static final String ACTION_SHOW_LOGIN_REQUEST = "com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_LOGIN_REQUEST_COMMAND";
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    private final AuthScreenSwitcher mSwitcher;

    public SystemScreenRequestReceiver(AuthScreenSwitcher switcher) {
        mSwitcher = switcher;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_SYS_REQ_SHOW_SCREEN);
        filter.addAction(ACTION_SHOW_LOGIN_REQUEST);
        // Only senders holding EVENT_PERMISSION reach onReceive. Because no handler is given,
        // onReceive runs on the main thread.
        context.registerReceiver(this, filter, EVENT_PERMISSION, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the device request, which means the application's login command,
        // shows the login root screen.
        SystemScreenRequest request = SystemScreenRequest.REQ_SHOW_LOGIN_ROOT;
        if (ACTION_SYS_REQ_SHOW_SCREEN.equals(intent.getAction())) {
            // valueOf throws when the extra is missing or names no constant, so the device must
            // send an exact constant name.
            request = SystemScreenRequest.valueOf(intent.getStringExtra("SCREEN_REQUEST"));
        }
        Logs.info(className, "onReceive", "onRcv(" + intent.getAction() + ") request: " + request);
        // Example: SCREEN_REQUEST "REQ_SHOW_LOGIN_FAILED" leads to
        // switchScreen(REQ_SHOW_LOGIN_FAILED, null).
        mSwitcher.switchScreen(request, null);
    }
}

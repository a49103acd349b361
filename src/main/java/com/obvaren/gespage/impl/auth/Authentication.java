/*
 * Listens for the device's display restriction broadcast and forwards each change to
 * AuthScreenManager. The manager records the change in ScreenState and closes any open screen when
 * the display becomes restricted.
 */
package com.obvaren.gespage.impl.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;

/**
 * Registers the application for the device's authentication screen events: the device allows or
 * restricts the display of the application's screens.
 */
public class Authentication {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Sent by the device with the boolean extra RESTRICTED.
     */
    private static final String ACTION_SCREEN_DISPLAY_RESTRICTION = "jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_SCREEN_DISPLAY_RESTRICTION";
    /**
     * Permission a sender must hold for its broadcast to reach the receiver registered below.
     */
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    private final GespageApplication mApplication;

    public Authentication(GespageApplication application) {
        mApplication = application;
    }

    public void register() {
        Logs.info(className, "register", "register for screen display restriction");
        // Registered on the application with no handler, so onReceive runs on the main thread and
        // setDisplayRestricted applies the change inline.
        mApplication.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as not restricted.
                boolean isRestricted = intent.getBooleanExtra("RESTRICTED", false);
                Logs.info(className, "onReceive", "onRcv(" + intent.getAction() + ") restricted: " + isRestricted);
                AuthScreenManager.getInstance().setDisplayRestricted(isRestricted);
            }
        }, new IntentFilter(ACTION_SCREEN_DISPLAY_RESTRICTION), EVENT_PERMISSION, null);
    }
}

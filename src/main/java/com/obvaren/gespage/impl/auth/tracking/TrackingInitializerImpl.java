/*
 * Registers the shared TrackingEventReceiverWrapper instance for the four tracking actions with
 * one filter. Only senders holding the application event permission can reach it.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;
import android.content.IntentFilter;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingEventReceiverWrapper;

/**
 * Registers the receiver of the device's tracking events, at application start.
 */
public class TrackingInitializerImpl {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    private static final String APP_EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

    public void register() {
        Logs.info(className, "register", "register the tracking event receiver");
        // The application context is used, so the registration belongs to the application rather
        // than to any one screen.
        final Context context = GespageApplication.getmApplicationContext();
        // One filter holds all four actions, so one registration covers every tracking event.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(TrackingEventReceiverWrapper.ACTION_REGISTERED_USERS);
        filter.addAction(TrackingEventReceiverWrapper.ACTION_JOB_STARTED);
        filter.addAction(TrackingEventReceiverWrapper.ACTION_JOB_ENDED);
        filter.addAction(TrackingEventReceiverWrapper.ACTION_COPY_DETECTED);
        // Only the device, holding the event permission, can send them.
        context.registerReceiver(TrackingEventReceiverWrapper.getInstance(), filter, APP_EVENT_PERMISSION, null);
    }
}

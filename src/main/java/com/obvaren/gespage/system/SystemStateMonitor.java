/*
 * Tracks two device states from broadcasts: start registers a receiver for the network and HDD
 * actions, each event overwrites the matching flag, and the getters return the last value from any
 * thread; stop unregisters the receiver.
 */
package com.obvaren.gespage.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;

/**
 * Keeps the device's network and HDD state from the device's events: 1 for connected/available,
 * 0 otherwise (also before the device's first event).
 */
public class SystemStateMonitor {
    /**
     * Simple class name for the logs, the text after the last dot, e.g. "SystemStateMonitor".
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Sent by the device with the boolean extra NETWORK_CONNECTED.
     */
    private static final String ACTION_NETWORK_STATE = "jp.co.ricoh.isdk.sdkservice.system.Network.CTL_NETWORK_STATE";
    /**
     * Sent by the device with the boolean extra HDD_AVAILABLE.
     */
    private static final String ACTION_HDD_AVAILABILITY = "jp.co.ricoh.isdk.sdkservice.system.Hdd.CTL_HDD_AVAILABILITY";

    private final Context mContext;
    /**
     * Volatile because the receiver writes these on the thread it is called on, while the getters
     * may read them from other threads.
     */
    private volatile int mNetworkConnected = 0;
    private volatile int mHddAvailable = 0;

    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NETWORK_STATE.equals(intent.getAction())) {
                // A missing extra counts as false, giving 0.
                mNetworkConnected = intent.getBooleanExtra("NETWORK_CONNECTED", false) ? 1 : 0;
            } else if (ACTION_HDD_AVAILABILITY.equals(intent.getAction())) {
                mHddAvailable = intent.getBooleanExtra("HDD_AVAILABLE", false) ? 1 : 0;
            }
            Logs.info(className, "onReceive", "onRcv(" + intent.getAction() + ") network: " + mNetworkConnected + " hdd: " + mHddAvailable);
        }
    };

    /**
     * No receiver is registered here, so both states stay 0 until start is called and an event
     * arrives.
     */
    public SystemStateMonitor(Context context) {
        mContext = context;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(ACTION_NETWORK_STATE);
        filter.addAction(ACTION_HDD_AVAILABILITY);
        mContext.registerReceiver(mStateReceiver, filter);
    }

    public void stop() {
        // Needs a prior start: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mStateReceiver);
    }

    public int getNetworkConnected() {
        return mNetworkConnected;
    }

    public int getHddAvailable() {
        return mHddAvailable;
    }
}

/*
 * Turns the system's close-system-dialogs broadcast into OnHomePressedListener calls when the
 * broadcast's reason extra is the home key. startWatch and stopWatch register and unregister one
 * receiver on the given context, and mWatching keeps those two calls paired.
 */
package com.obvaren.gespage.impl.auth.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;

/**
 * Watches the panel's home key: the system closes its dialogs with the reason "homekey".
 */
public class LogicHomeWatcher {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private static final String REASON_HOME_KEY = "homekey";

    private final Context mContext;
    private OnHomePressedListener mListener;
    /**
     * Stops a second registration, and stops unregistering a receiver that is not registered,
     * which unregisterReceiver rejects with an exception.
     */
    private boolean mWatching = false;

    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            Logs.info(className, "onReceive", "onRcv(" + intent.getAction() + ") reason: " + reason);
            // Other reasons are ignored, and so is a broadcast when no listener is set; the
            // listener can be set before or after startWatch.
            if (REASON_HOME_KEY.equals(reason) && mListener != null) {
                mListener.onHomePressed();
            }
        }
    };

    /**
     * The receiver stays registered on this context until stopWatch is called.
     */
    public LogicHomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            mContext.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mContext.unregisterReceiver(mHomeKeyReceiver);
            mWatching = false;
        }
    }
}

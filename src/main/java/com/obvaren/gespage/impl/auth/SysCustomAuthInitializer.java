/*
 * Sets up the screen side of authentication once per application context. It registers a
 * ScreenStateListenerImpl with the context, and a SystemScreenRequestReceiver that hands the
 * device's requests to a new AuthScreenSwitcher. prepare is synchronized, so concurrent calls with
 * the same context build these only once.
 */
package com.obvaren.gespage.impl.auth;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.AuthScreenSwitcher;
import com.obvaren.gespage.impl.auth.ui.ScreenStateListenerImpl;
import com.obvaren.gespage.impl.auth.ui.SystemScreenRequestReceiver;

/**
 * Initialises the application's authentication side once the device has asked how to
 * authenticate: the screen switcher, which takes the device's screen requests from then on, and
 * the screen state listener, which tells the device when the application's screens open and close.
 */
public class SysCustomAuthInitializer {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * The application context prepared, so that a repeated request does not build a second
     * switcher.
     */
    private Context mContext = null;
    private ScreenStateListenerImpl mScreenStateListener = null;

    public static SysCustomAuthInitializer getInstance() {
        return SysCustomAuthInitializerHolder.instance;
    }

    public synchronized void prepare(Context context) {
        Context appContext = context.getApplicationContext();
        // The comparison is by reference with the application context, so calls from different
        // components of one application return here.
        if (mContext == appContext) {
            Logs.info(className, "prepare", "already prepared");
            return;
        }
        Logs.info(className, "prepare", "prepare screens");
        mContext = appContext;
        // A different application context replaces the listener: the previous one is taken out of
        // ScreenState before the new one is registered.
        if (mScreenStateListener != null) {
            ScreenState.removeListener(mScreenStateListener);
        }
        mScreenStateListener = new ScreenStateListenerImpl();
        mScreenStateListener.register(appContext);
        new SystemScreenRequestReceiver(new AuthScreenSwitcher(appContext)).register(appContext);
    }

    private static class SysCustomAuthInitializerHolder {
        private static final SysCustomAuthInitializer instance = new SysCustomAuthInitializer();
    }
}

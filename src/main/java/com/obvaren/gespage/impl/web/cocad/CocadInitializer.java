/*
 * Prepares the device check with the Gespage server: hands ETerminalSystem the application
 * context, lets it adjust the port if needed, then starts the check.
 */
package com.obvaren.gespage.impl.web.cocad;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;

/**
 * Starts the dialog with the Gespage server once the network parameters are set: gives
 * ETerminalSystem its context and runs the device check chain.
 */
public class CocadInitializer {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public void prepare(Context context) {
        Logs.info(className, "prepare", "start the device check with the Gespage server");
        ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
        // The application context, not the caller's, is stored in the singleton, so the singleton
        // does not hold on to an activity.
        eTerminalSystem.setmContext(context.getApplicationContext());
        eTerminalSystem.fixPortIfNecessary();
        eTerminalSystem.checkeTerminalSystem();
    }
}

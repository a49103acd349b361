/*
 * Wraps a single SystemStateMonitor that init creates and starts and onTerminate stops, and turns
 * its integer network and disk states into booleans.
 */
package com.obvaren.gespage.manager;

import android.content.Context;

import com.obvaren.gespage.system.SystemStateMonitor;

public class SystemManager {
    private static SystemManager instance = new SystemManager();

    public static SystemManager getInstance() {
        return SystemManagerHolder.instance;
    }

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private SystemStateMonitor systemStateMonitor = null;

    /**
     * Must run before the other methods, since until then the monitor is null.
     */
    public void init(Context appContext) {
        systemStateMonitor = new SystemStateMonitor(appContext);
        systemStateMonitor.start();
    }

    public void onTerminate() {
        systemStateMonitor.stop();
    }

    public boolean isNetworkConnected() {
        int connected = systemStateMonitor.getNetworkConnected();
        // Only the value 1 means connected; 0 or any other value gives false.
        return (1 == connected);
    }

    public boolean isHddAvailable() {
        int available = systemStateMonitor.getHddAvailable();
        // Same rule as the network check: only 1 counts as available.
        return (1 == available);
    }

    private static class SystemManagerHolder {
        private static final SystemManager instance = new SystemManager();
    }
}

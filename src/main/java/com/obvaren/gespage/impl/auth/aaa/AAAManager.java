package com.obvaren.gespage.impl.auth.aaa;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.GpUser;

/**
 * GespageProvider manager
 */
public class AAAManager {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    // the Context
    private Context context;
    // the AAA initializer
    private AAAInitializer aaaInitializer = new AAAInitializer();

    /**
     * Make constructor private to make singleton
     */
    private AAAManager() {
    }

    /**
     * Returns singleton instance of AAAManager
     */
    public static AAAManager getInstance() {
        return AAAManagerHolder.instance;
    }

    /**
     * Private static class to implement singleton
     */
    private static class AAAManagerHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance() call, and class
         * initialization makes this thread-safe.
         */
        private static final AAAManager instance = new AAAManager();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be set before startService, since register passes it to AAAServiceManager.
     * AAAInitializer expects the application context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Open the SSO session in the AAA service. This method opens SSO from GpUser information.
     *
     * @param gpUser the GP user
     */
    public void openAAASession(GpUser gpUser) {
        // Delegates without checking whether the service has started.
        aaaInitializer.openAAASession(gpUser);
    }

    /**
     * Close the SSO session of AAA service.
     */
    public void closeAAASession() {
        aaaInitializer.closeAAASession();
    }

    /**
     * Starting AAA service
     */
    public void startService() {
        // isStarted only turns true once serviceAvailable fires, not when register returns.
        if (!aaaInitializer.isStarted()) { // If AAA service is not started.
            Logs.info(className, "startService", "register initializer");
            aaaInitializer.register(context);
        } else { // If AAA service is already started.
            Logs.warning(className, "startService", "Service cannot be started because it is already started");
        }
    }

    /**
     * AAA service shutdown
     */
    public void stopService() {
        if (aaaInitializer.isStarted()) { // If AAA service has been started.
            aaaInitializer.stopService();
        } else { // If AAA service is already stopped.
            Logs.warning(className, "stopService", "Service cannot be stopped because it is already stopped");
        }
    }
}

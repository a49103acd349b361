package com.obvaren.gespage.impl.auth.aaa;

import android.content.Context;
import android.os.RemoteException;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.aaa.provider.GespageProvider;
import com.obvaren.gespage.impl.data.GpUser;
import com.ricoh.auth.provider.AAAServiceManager;
import com.ricoh.auth.provider.ProviderServiceListener;

import java.io.IOException;

/**
 * Lifecycle: register, then serviceAvailable adds and selects the provider and sets started.
 * stopService undoes this and nulls the provider and manager.
 */
public class AAAInitializer {

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    // the Context
    private Context context;
    // the Gespage provider
    private GespageProvider gespageProvider;
    // provider service listener
    private GespageProviderServiceListener gespageProviderServiceListener;
    // AAA service manager
    private AAAServiceManager serviceManager;
    /*
      * the flag of AAA service state. If AAA service starts successfully,
      * the flag should be set to true.
      */
    private boolean started;

    /**
     * Get the value of the flag indicating AAA service state.
     *
     * @return The boolean value of the flag indicating AAA service state.
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Set the value to the flag indicating AAA service state.
     *
     * @param started the boolean value of the flag indicating AAA service state.
     */
    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Open SSO session on AAA service. This has two steps.
     * * Create SSO (session) using GpUser
     * * Open SSO session
     */
    public void openAAASession(GpUser gpUser) {
        // The SSO must be created before its session is opened. Valid only after register and
        // before stopService, while gespageProvider is non-null.
        gespageProvider.createSSO(gpUser);
        gespageProvider.openSSOSession();
    }

    /**
     * Close SSO session on AAA service.
     */
    public void closeAAASession() {
        gespageProvider.closeSSOSession();
    }

    /**
     * Register the initializer to AAA service manager.
     *
     * @param context should be the context of application itself.
     */
    public void register(Context context) {
        this.context = context;
        gespageProvider = new GespageProvider();

        try {
            Logs.info(className, "register", "creating service manager");

            serviceManager = new AAAServiceManager(this.context);
        } catch (Exception e) {
            Logs.warning(className, "register", "Failed to get AAAServiceManager: " + e.getMessage());
            return;
        }
        gespageProviderServiceListener = new GespageProviderServiceListener();
        // started stays false until the manager calls serviceAvailable on this listener.
        serviceManager.add(gespageProviderServiceListener);
    }

    /**
     * stop AAA service and remove this provider from the manager.
     */
    public void stopService() {
        Logs.debug(className, "stopService", "stoping AAA service");

        // The service is stopped before the provider is removed and the listener detached.
        serviceManager.stopService();
        try {
            serviceManager.removeProvider(gespageProvider.getName());
        } catch (RemoteException e) {
            Logs.error(className, "stopService", "Failed to remove provider: " + gespageProvider.getName() + ": " + e.getMessage());
        } catch (IOException e) {
            Logs.error(className, "stopService", "IOException: " + e.getMessage());
        }
        serviceManager.remove(gespageProviderServiceListener);

        // Nulling these and clearing started lets a later register build a fresh provider and
        // manager.
        gespageProvider = null;
        serviceManager = null;
        started = false;
    }

    /**
     * Provider service listener of GespageProvider. This listener implements the ProviderServiceListener interface.
     */
    private class GespageProviderServiceListener implements ProviderServiceListener {

        /**
         * Add a provider to AAA service.
         */
        @Override
        public void serviceAvailable() {
            Logs.debug(className, "serviceAvailable", "serviceAvailable called");

            try {
                // A failure adding or selecting is logged and leaves started false.
                serviceManager.addProvider(gespageProvider);
            } catch (RemoteException e) {
                Logs.error(className, "serviceAvailable", "Failed to add provider: " + e.getMessage());
                return;
            } catch (IOException e) {
                Logs.error(className, "serviceAvailable", "IOException: " + e.getMessage());
                return;
            }

            try {
                serviceManager.selectProvider(gespageProvider.getName());
            } catch (RemoteException e) {
                Logs.error(className, "serviceAvailable", "Failed to select provider: " + gespageProvider.getName() + ": " + e.getMessage());
                return;
            } catch (IOException e) {
                Logs.error(className, "serviceAvailable", "IOException: " + e.getMessage());
                return;
            }

            // Set once the provider is added and selected.
            started = true;
        }

        /**
         * Only logs the event.
         */
        @Override
        public void serviceUnavailable() {
            Logs.debug(className, "serviceUnavailable", "serviceUnavailable called");
        }

    }

}

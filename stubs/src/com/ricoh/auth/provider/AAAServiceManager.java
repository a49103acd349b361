package com.ricoh.auth.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.obvaren.gespage.impl.auth.aaa.provider.GespageProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the printer SDK's AAA (single sign-on) service manager: the app's link to the
 * device's AAA service, which takes the app's provider and asks the selected provider who is
 * signed in. Called members only, plus the device side a run looks at: the service's state is
 * kept for the process (one device), and ssoUserName() answers as the device's other
 * applications would be told.
 */
public class AAAServiceManager {
    private static final Map<String, GespageProvider> providers = new HashMap<String, GespageProvider>();
    private static String selected;
    private final List<ProviderServiceListener> listeners = new ArrayList<ProviderServiceListener>();

    public AAAServiceManager(Context context) {
    }

    /** The service is bound: it reports itself available on the main thread, as the device does. */
    public void add(final ProviderServiceListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.serviceAvailable();
                }
            }
        });
    }

    public void remove(ProviderServiceListener listener) {
        listeners.remove(listener);
    }

    public void stopService() {
        for (ProviderServiceListener listener : new ArrayList<ProviderServiceListener>(listeners)) {
            listener.serviceUnavailable();
        }
    }

    public void addProvider(GespageProvider provider) throws RemoteException, IOException {
        synchronized (providers) {
            providers.put(provider.getName(), provider);
        }
    }

    public void selectProvider(String name) throws RemoteException, IOException {
        synchronized (providers) {
            if (!providers.containsKey(name)) {
                throw new RemoteException("unknown provider " + name);
            }
            selected = name;
        }
    }

    public void removeProvider(String name) throws RemoteException, IOException {
        synchronized (providers) {
            providers.remove(name);
            if (name.equals(selected)) {
                selected = null;
            }
        }
    }

    /** Device side: the user of the selected provider's open SSO session, or null. */
    public static String ssoUserName() {
        synchronized (providers) {
            GespageProvider provider = selected == null ? null : providers.get(selected);
            return provider == null ? null : provider.getSSOUserName();
        }
    }

    /** Device side: the provider the AAA service uses, or null. */
    public static String selectedProvider() {
        synchronized (providers) {
            return selected;
        }
    }
}

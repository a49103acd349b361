/*
 * Two entry points share one path. onReceive answers the setup screen's ordered broadcast, and the
 * static applyServer is also called by GetConfigHddReceiver with values read from disk.
 * applyServer first writes the server fields into the shared CocadClientService, so the check that
 * starts later sees them. It then fetches the device serial on a worker thread, and only after
 * that starts CocadInitializer on the main thread.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.CocadInitializer;
import com.obvaren.gespage.impl.wrapper.rws.property.GetDeviceInfoResponseBody;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.system.MachineInformation;

/**
 * Applies the server settings typed on the setup screen (SetupRequestCommand) to the Cocad
 * client, then starts the device check with the server. The setup screen shows its error area
 * if it comes back after a setup (the check did not pass).
 */
public class SetupRequestReceiver extends BroadcastReceiver {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private final Context mContext;

    public SetupRequestReceiver(GespageApplication application, Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String serverIP = intent.getStringExtra("SERVER_IP");
        String serverPort = intent.getStringExtra("SERVER_PORT");
        boolean ssl = intent.getBooleanExtra("SSL", false);
        Logs.info(className, "onReceive", "server: " + serverIP + " port: " + serverPort + " ssl: " + ssl);

        // Raised before every check, so if the setup screen is reached again afterwards it shows
        // its error.
        ErrorManager.getInstance().setErrorOnSetup(true);
        // RESULT is true as soon as the settings are taken. The device check runs later, and its
        // outcome never reaches SetupRequestCommand's receiver.
        getResultExtras(true).putBoolean("RESULT", true);
        applyServer(mContext, serverIP, serverPort, ssl);
    }

    /**
     * Sets the server on the Cocad client, then starts the device check with the server (also for
     * the settings read from the HDD).
     */
    public static void applyServer(final Context context, String server, String port, boolean ssl) {
        final CocadClientService cocadClientService = DataAccessCenter.getInstance().getCocadClientService();
        cocadClientService.setServer(server);
        cocadClientService.setPort(port);
        cocadClientService.setIsSsl(ssl);
        cocadClientService.setHttp(ssl ? "https://" : "http://");

        // The device serial is the device id on the server; the device answers off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetDeviceInfoResponseBody.DeviceDescription deviceDescription =
                        new MachineInformation(GespageApplication.getProductId()).getDeviceDescription();
                // With no description from the device, the device ID keeps its previous value, but
                // initialisation still runs.
                if (deviceDescription != null) {
                    cocadClientService.setDeviceID(deviceDescription.getSerialNumber());
                }
                // Posting to the main looper runs prepare on the main thread. Because the post
                // comes after setDeviceID in the same worker, the serial is always set before
                // prepare starts.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new CocadInitializer().prepare(context);
                    }
                });
            }
        }).start();
    }
}

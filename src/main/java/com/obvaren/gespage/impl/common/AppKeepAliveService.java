/*
 * Started, unbindable service whose running keeps the process alive.
 */
package com.obvaren.gespage.impl.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obvaren.gespage.Logs.Logs;

/**
 * Keeps the application's process running: a started service that the system restarts when it
 * kills it (START_STICKY).
 */
public class AppKeepAliveService extends Service {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    public static void start(Context context) {
        // Calling start while the service runs creates no second instance; it only calls
        // onStartCommand again.
        context.startService(new Intent(context, AppKeepAliveService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logs.info(className, "onStartCommand", "keep alive service started");
        // When the system recreates a killed service, it may pass a null intent; this method never
        // reads the intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Sets up the app process and sends the device SDK service lock and unlock requests for power
 * mode, panel state, offline state and logout. onCreate stores the application context and product
 * id in static fields, then starts the system manager, the command receivers, authentication,
 * tracking and the keep-alive service, in that order. Each lock request is an ordered broadcast
 * whose answer is collected by SystemResultReceiver, blocking the caller for up to about five
 * seconds. Each unlock request is sent without waiting for an answer.
 */
package com.obvaren.gespage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.Authentication;
import com.obvaren.gespage.impl.auth.tracking.TrackingInitializerImpl;
import com.obvaren.gespage.impl.common.AppKeepAliveService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver.SetupRequestReceiver;
import com.obvaren.gespage.impl.wrapper.auth.receiver.GetConfigHddReceiver;
import com.obvaren.gespage.manager.SystemManager;

public class GespageApplication extends Application {
    /**
     * Keeps only the simple class name for log tags: "com.obvaren.gespage.GespageApplication" has
     * its last dot before "GespageApplication", so that part is kept. A name with no dot gives -1
     * + 1 = 0 and is kept whole.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    /**
     * Every broadcast below is sent with this permission, so only receivers that hold it get the
     * requests.
     */
    private static final String APP_CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
    public static final String ACTION_LOCK_POWER_MODE = "jp.co.ricoh.isdk.sdkservice.system.PowerMode.LOCK_POWER_MODE";
    public static final String ACTION_UNLOCK_POWER_MODE = "jp.co.ricoh.isdk.sdkservice.system.PowerMode.UNLOCK_POWER_MODE";
    public static final String ACTION_WAKEUP_PANEL = "jp.co.ricoh.isdk.sdkservice.panel.REQ_PANEL_STATE_REQUEST";
    public static final String ACTION_LOCK_PANEL_STATE = "jp.co.ricoh.isdk.sdkservice.panel.LOCK_PANEL_STATE";
    public static final String ACTION_UNLOCK_PANEL_STATE = "jp.co.ricoh.isdk.sdkservice.panel.UNLOCK_PANEL_STATE";
    public static final String ACTION_LOCK_OFFLINE = "jp.co.ricoh.isdk.sdkservice.system.OfflineManager.LOCK_OFFLINE";
    public static final String ACTION_UNLOCK_OFFLINE = "jp.co.ricoh.isdk.sdkservice.system.OfflineManager.UNLOCK_OFFLINE";
    public static final String ACTION_LOCK_LOGOUT = "jp.co.ricoh.isdk.sdkservice.auth.LOCK_LOGOUT";
    public static final String ACTION_UNLOCK_LOGOUT = "jp.co.ricoh.isdk.sdkservice.auth.UNLOCK_LOGOUT";

    /**
     * Static so other classes can reach the context through getmApplicationContext. It is null
     * until onCreate runs, and every lock or unlock method dereferences it.
     */
    private static Context mApplicationContext;
    private static final Object contextLock = new Object();
    /**
     * Holds the "productId" metadata integer as text. It is "0" when the key is absent, "" when
     * the package lookup fails, and null before onCreate.
     */
    private static String mProductId;

    public static Context getmApplicationContext() {
        return mApplicationContext;
    }

    public static String getProductId() {
        return mProductId;
    }

    @Override
    public void onCreate() {
        Logs.info(className, "onCreate","Creating gespage application");
        super.onCreate();
        // The context is set under contextLock and notifyAll wakes any thread waiting on that lock
        // for it to become available.
        synchronized (contextLock) {
            mApplicationContext = getApplicationContext();
            contextLock.notifyAll();
        }
        try {
            // The metadata integer is turned into a string, so a missing key falls back to the
            // default and yields "0", not an empty value.
            mProductId = String.valueOf(getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getInt("productId", 0));
        } catch (PackageManager.NameNotFoundException e) {
            Logs.warning(className, "onCreate", "PackageManager.NameNotFoundException: " + e.toString());
            mProductId = "";
        }
        // Runs after the context is stored because it is handed the static context; initListener
        // and the registrations that follow also rely on that context being set.
        SystemManager.getInstance().init(getmApplicationContext());
        initListener();
        new Authentication(this).register();
        new TrackingInitializerImpl().register();
        AppKeepAliveService.start(getApplicationContext());
    }

    /**
     * Asks the service to hold power mode 4 and returns its answer. It returns false when no
     * answer arrives within the timeout, and otherwise the Boolean under "RESULT".
     */
    public Boolean lockPowerMode() {
        Logs.info(className, "lockPowerMode", "Application broadcast LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF)");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_POWER_MODE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("POWER_MODE", 4);
        Logs.info(className, "lockPowerMode", "PACKAGE_NAME=" + packageName + ", POWER_MODE=4");
        // Blocks the calling thread until the result receiver fires or about five seconds pass.
        Bundle bundle = syncExecSendOrderedBroadCast(intent);
        if (bundle == null) {
            Logs.error(className, "lockPowerMode", "LOCK_POWER_MODE request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockPowerMode", "result for LOCK_POWER_MODE 4 intent (POWER_MODE_ENGINE_OFF) = " + bundle.get("RESULT"));
            // The value under "RESULT" is cast straight to Boolean, so the method returns whatever
            // the service put there.
            return (Boolean) bundle.get("RESULT");
        }
    }

    /**
     * Counterpart of lockPowerMode with the same extras. It is sent as a plain broadcast, so it
     * returns true whether or not any receiver acted on it.
     */
    public Boolean unlockPowerMode() {
        Logs.info(className, "unlockPowerMode", "Application broadcast UNLOCK_POWER_MODE 4 intent (FOR POWER_MODE_ENGINE_OFF)");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_POWER_MODE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("POWER_MODE", 4);
        Logs.info(className, "unlockPowerMode", "PACKAGE_NAME=" + packageName + ", POWER_MODE=4");
        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Requests panel state 0 with a plain broadcast. There is no reply, so the method always
     * returns true.
     */
    public boolean wakeUpPanel() {
        Logs.info(className, "wakeUpPanel","Application broadcast REQ_PANEL_STATE_REQUEST 0 intent (FOR Panel display state switch from OFF to ON)");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_WAKEUP_PANEL);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("PANEL_STATE", 0);
        Logs.info(className, "wakeUpPanel","PACKAGE_NAME=" + packageName + ", PANEL_STATE= 0");
        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Same request and reply handling as lockPowerMode, but it carries only the package name and
     * no mode value.
     */
    public Boolean lockOffline() {
        Logs.info(className, "lockOffline", "Application broadcast LOCK_OFFLINE intent");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_OFFLINE);
        intent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className, "lockOffline", "PACKAGE_NAME=" + packageName);
        Bundle bundle = syncExecSendOrderedBroadCast(intent);
        if (bundle == null) {
            Logs.error(className, "lockOffline", "LOCK_OFFLINE request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockOffline", "result for LOCK_OFFLINE intent = " + bundle.get("RESULT"));
            return (Boolean) bundle.get("RESULT");
        }
    }

    /**
     * Fire-and-forget counterpart of lockOffline, so the method always returns true.
     */
    public Boolean unlockOffline() {
        Logs.info(className, "unlockOffline","Application broadcast UNLOCK_OFFLINE intent");
        Logs.info(className, "unlockOffline","Try to UNLOCK_OFFLINE");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_OFFLINE);
        intent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className, "unlockOffline","PACKAGE_NAME=" + packageName);
        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Sends panel state 2 and waits for the reply like the other lock calls. A timeout gives
     * false.
     */
    public Boolean lockPanelState() {
        Logs.info(className, "lockPanelState", "Application broadcast LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_PANEL_STATE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("PANEL_STATE", 2);
        Logs.info(className, "lockPanelState", "PACKAGE_NAME=" + packageName);
        Bundle bundle = syncExecSendOrderedBroadCast(intent);
        if (bundle == null) {
            Logs.error(className, "lockPanelState","LOCK_PANEL_STATE request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockPanelState", "result for LOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP) = " + bundle.get("RESULT"));
            return (Boolean) bundle.get("RESULT");
        }
    }

    /**
     * Releases the panel-state lock with the same state value 2 used by lockPanelState. It always
     * returns true because no reply is awaited.
     */
    public Boolean unlockPanelState() {
        Logs.info(className, "unlockPanelState", "Application broadcast UNLOCK_PANEL_STATE 2 intent (PANEL_STATE_MODE_SLEEP)");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_PANEL_STATE);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("PANEL_STATE", 2);
        Logs.info(className, "unlockPanelState", "PACKAGE_NAME=" + packageName);
        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    public Boolean lockLogout() {
        Logs.info(className, "lockLogout", "Application broadcast LOCK_LOGOUT intent");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCK_LOGOUT);
        intent.putExtra("PACKAGE_NAME", packageName);
        // DISPLAY is sent as true only on the logout lock; the unlock request carries just the
        // package name.
        intent.putExtra("DISPLAY", true);
        Logs.info(className, "lockLogout", "PACKAGE_NAME=" + packageName);
        Bundle bundle = syncExecSendOrderedBroadCast(intent);
        if (bundle == null) {
            Logs.error(className, "lockLogout", "LOCK_LOGOUT request : No response.(timeout)");
            return false;
        } else {
            Logs.info(className, "lockLogout", "result for LOCK_LOGOUT intent = " + bundle.get("RESULT"));
            return (Boolean) bundle.get("RESULT");
        }
    }

    /**
     * Plain-broadcast counterpart of lockLogout, so it always returns true.
     */
    public Boolean unlockLogout() {
        Logs.info(className, "unlockLogout", "Application broadcast UNLOCK_LOGOUT intent");
        String packageName = mApplicationContext.getPackageName();
        Intent intent = new Intent();
        intent.setAction(ACTION_UNLOCK_LOGOUT);
        intent.putExtra("PACKAGE_NAME", packageName);
        Logs.info(className, "unlockLogout", "PACKAGE_NAME=" + packageName);
        mApplicationContext.sendBroadcast(intent, APP_CMD_PERMISSION);
        return true;
    }

    /**
     * Registers two receivers on the application context for the setup and HDD-config command
     * actions, passing each this application so it can call back into it. They are never
     * unregistered in this class, so they stay active for the life of the process.
     */
    private void initListener(){
        SetupRequestReceiver setupRequestReceiver = new SetupRequestReceiver(this, mApplicationContext);
        IntentFilter filterSetup = new IntentFilter("com.obvaren.gespage.impl.wrapper.setup.ui.command.SETUP_REQUEST_COMMAND");
        mApplicationContext.registerReceiver(setupRequestReceiver, filterSetup);
        GetConfigHddReceiver getConfigHddReceiver = new GetConfigHddReceiver(this, mApplicationContext);
        IntentFilter filtergetHddConfig = new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.command.GET_CONFIG_HDD_COMMAND");
        mApplicationContext.registerReceiver(getConfigHddReceiver, filtergetHddConfig);
    }

    /**
     * Turns an ordered broadcast into a blocking call. A fresh receiver is made per call so
     * replies to concurrent requests do not mix.
     */
    private Bundle syncExecSendOrderedBroadCast(Intent intent) {
        SystemResultReceiver resReceiver = new SystemResultReceiver();
        // resReceiver is the final receiver of the ordered broadcast and runs after all others.
        // The initial result extras are an empty Bundle, so a reply is always a non-null bundle
        // and null from getResultExtras means only a timeout.
        sendOrderedBroadcast(intent, APP_CMD_PERMISSION, resReceiver, null, 0, null, new Bundle());
        return resReceiver.getResultExtras();
    }

    /**
     * One-shot holder for the reply of an ordered broadcast. onReceive publishes the result extras
     * and getResultExtras waits for them, both synchronized on lockObj.
     */
    public static class SystemResultReceiver extends BroadcastReceiver {
        private Bundle resultExtras = null;
        private Object lockObj = new Object();

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (lockObj) {
                // getResultExtras(true) returns the extras accumulated by earlier receivers, or
                // creates an empty bundle if there are none. Storing it under the lock makes it
                // visible to the waiting thread.
                resultExtras = getResultExtras(true);
                lockObj.notifyAll();
            }
        }

        /**
         * Waits up to five rounds of one second each. For example, a reply that arrives after 2.3
         * s is returned during the third wait, while no reply gives null after about 5 s.
         */
        public Bundle getResultExtras() {
            synchronized (lockObj) {
                // Checks before each wait so that a reply stored before this call is returned at
                // once without waiting. Every wakeup counts as one of the five rounds, and an
                // interrupt just ends that round.
                for (int i = 0; i < 5; i++) {
                    if (resultExtras != null) {
                        return resultExtras;
                    }
                    try {
                        lockObj.wait(1000);
                    } catch (InterruptedException e) {}
                }
            }
            return null;
        }
    }
}

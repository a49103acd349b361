package standin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the printer's SDK service, panel-screens side. It sends what the device sends to a
 * custom login app and answers the app's screen-state notices, in the app's process:
 * - SYS_ASK_CUSTOM_AUTH_KIND (ordered; the app answers in the result extras, keyed by its package);
 * - screen requests: jp.co.ricoh.isdk.sdkservice.auth.custom.ui.SYS_REQ_SHOW_SCREEN, extra
 *   SCREEN_REQUEST = REQ_SHOW_SYSTEM_STARTED, REQ_SHOW_LOGIN_ROOT, REQ_SHOW_LOGIN_STARTED,
 *   REQ_SHOW_LOGIN_SUCCEEDED, REQ_SHOW_LOGIN_FAILED, REQ_SHOW_LOGIN_CANCEL_STARTED,
 *   REQ_SHOW_LOGIN_CANCEL_SUCCEEDED, REQ_SHOW_LOGOUT_STARTED, REQ_SHOW_LOGOUT_SUCCEEDED,
 *   REQ_SHOW_LOGOUT_FAILED or REQ_SHOW_LOGIN_RESTRICTED;
 * - screen display restriction: ...auth.custom.ui.SYS_SCREEN_DISPLAY_RESTRICTION, extra RESTRICTED;
 * - the panel's home key: Intent.ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey";
 * - network and HDD state: ...system.Network.CTL_NETWORK_STATE (NETWORK_CONNECTED) and
 *   ...system.Hdd.CTL_HDD_AVAILABILITY (HDD_AVAILABLE).
 * The app's ...auth.custom.ui.REQ_NOTIFY_AUTH_SCREEN_DISP_STATE (IS_DISPLAYED) is answered RESULT
 * true and kept in order.
 */
public class DeviceScreens {
    private static final String SDK = "jp.co.ricoh.isdk.sdkservice.";
    private static final String UI = SDK + "auth.custom.ui.";

    private final Context context;
    private final List<Boolean> dispStates = Collections.synchronizedList(new ArrayList<Boolean>());
    private volatile Map<String, Boolean> authKind;

    private DeviceScreens(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The device's panel side starts and listens to the app's screen-state notices. */
    public static DeviceScreens start(Context context) {
        final DeviceScreens device = new DeviceScreens(context);
        device.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                device.dispStates.add(intent.getBooleanExtra("IS_DISPLAYED", false));
                getResultExtras(true).putBoolean("RESULT", true);
            }
        }, new IntentFilter(UI + "REQ_NOTIFY_AUTH_SCREEN_DISP_STATE"));
        return device;
    }

    /** Asks the app how it authenticates; the answer is in authKind() once the main looper ran. */
    public void askCustomAuthKind() {
        context.sendOrderedBroadcast(new Intent(SDK + "auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        Bundle extras = getResultExtras(true);
                        authKind = (HashMap<String, Boolean>) extras.getSerializable(context.getPackageName());
                    }
                }, null, 0, null, null);
    }

    /** The app's answer to askCustomAuthKind (login_ui, login_logic, accounting), null before. */
    public Map<String, Boolean> authKind() {
        return authKind;
    }

    /** The device asks the app to show a screen (one of the SCREEN_REQUEST names above). */
    public void requestScreen(String request) {
        context.sendBroadcast(new Intent(UI + "SYS_REQ_SHOW_SCREEN").putExtra("SCREEN_REQUEST", request));
    }

    public void setDisplayRestricted(boolean restricted) {
        context.sendBroadcast(new Intent(UI + "SYS_SCREEN_DISPLAY_RESTRICTION").putExtra("RESTRICTED", restricted));
    }

    public void pressHome() {
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
    }

    public void setNetworkConnected(boolean connected) {
        context.sendBroadcast(new Intent(SDK + "system.Network.CTL_NETWORK_STATE").putExtra("NETWORK_CONNECTED", connected));
    }

    public void setHddAvailable(boolean available) {
        context.sendBroadcast(new Intent(SDK + "system.Hdd.CTL_HDD_AVAILABILITY").putExtra("HDD_AVAILABLE", available));
    }

    /** The app's screen-state notices received, in order (true: opened, false: closed). */
    public List<Boolean> dispStates() {
        synchronized (dispStates) {
            return new ArrayList<Boolean>(dispStates);
        }
    }
}

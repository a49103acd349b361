package standin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/*
 * Stand-in for the printer's SDK service, logout side, in the app's process:
 * - the app's ...auth.custom.ui.REQ_LOGOUT (permission CUSTOM_UI_CMD_PERMISSION): the device signs
 *   its user out (DeviceLogin's signed-in user) and answers ...auth.custom.ui.SYS_RES_LOGOUT
 *   (RESULT: true if a user was signed in; permission CUSTOM_UI_EVENT_PERMISSION);
 * - the panel's logout key: the device asks the app to sign the user out with
 *   ...auth.custom.ui.SYS_REQ_LOGOUT (permission CUSTOM_UI_EVENT_PERMISSION).
 * It keeps what the device saw for the tests.
 */
public class DeviceLogout {
    private static final String UI = "jp.co.ricoh.isdk.sdkservice.auth.custom.ui.";
    private static final String CMD_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    private final Context context;
    private volatile int logoutRequests;

    private DeviceLogout(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The device's logout side starts listening to the app's logout requests. */
    public static DeviceLogout start(Context context, final DeviceLogin login) {
        final DeviceLogout device = new DeviceLogout(context);
        device.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                device.logoutRequests++;
                Intent res = new Intent(UI + "SYS_RES_LOGOUT");
                res.putExtra("RESULT", login.signOut());
                device.context.sendBroadcast(res, EVENT_PERMISSION);
            }
        }, new IntentFilter(UI + "REQ_LOGOUT"), CMD_PERMISSION, null);
        return device;
    }

    /** The user presses the panel's logout key. */
    public void pressLogoutKey() {
        context.sendBroadcast(new Intent(UI + "SYS_REQ_LOGOUT"), EVENT_PERMISSION);
    }

    /** Number of the app's REQ_LOGOUT received. */
    public int logoutRequests() {
        return logoutRequests;
    }
}

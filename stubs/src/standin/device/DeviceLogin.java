package standin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;

/*
 * Stand-in for the printer's SDK service, login side, in the app's process:
 * - the app's ...auth.custom.ui.REQ_LOGIN (USER_ID, PASSWORD): the device gives the login a request
 *   id and asks the login logic with ...auth.custom.logic.SYS_REQ_EXT_LOGIN (REQ_ID, USER_ID,
 *   PASSWORD; permission CUSTOM_UI_EVENT_PERMISSION);
 * - the logic's answer ...auth.custom.logic.RES_EXT_LOGIN (REQ_ID, RESULT, USER_ID, DISPLAY_NAME,
 *   MAIL_ADDRESS, CARD_ID, BILLING_CODE, PERMISSIONS): for the pending request id the device signs
 *   the user in when RESULT is true, then answers ...auth.custom.ui.SYS_RES_LOGIN (RESULT);
 * - the app's ...auth.custom.ui.REQ_LOGIN_CANCEL: a pending login is dropped (SYS_RES_LOGIN false)
 *   and ...auth.custom.ui.SYS_RES_LOGIN_CANCEL answers RESULT true; with none pending, false.
 * It keeps what the device saw for the tests.
 */
public class DeviceLogin {
    private static final String UI = "jp.co.ricoh.isdk.sdkservice.auth.custom.ui.";
    private static final String LOGIC = "jp.co.ricoh.isdk.sdkservice.auth.custom.logic.";
    private static final String EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    private final Context context;
    private int nextReqId = 1;
    private String pendingReqId;
    private volatile String lastLoginUserId;
    private volatile String answerReqId;
    private volatile String answerBillingCode;
    private volatile MfpFunctionPermissions answerPermissions;
    private volatile String signedInUser;
    private volatile int cancelRequests;

    private DeviceLogin(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The device's login side starts listening to the app's login requests and answers. */
    public static DeviceLogin start(Context context) {
        final DeviceLogin device = new DeviceLogin(context);
        device.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                device.lastLoginUserId = intent.getStringExtra("USER_ID");
                device.pendingReqId = "req-" + device.nextReqId++;
                Intent ask = new Intent(LOGIC + "SYS_REQ_EXT_LOGIN");
                ask.putExtra("REQ_ID", device.pendingReqId);
                ask.putExtra("USER_ID", intent.getStringExtra("USER_ID"));
                ask.putExtra("PASSWORD", intent.getStringExtra("PASSWORD"));
                device.context.sendBroadcast(ask, EVENT_PERMISSION);
            }
        }, new IntentFilter(UI + "REQ_LOGIN"));
        device.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String reqId = intent.getStringExtra("REQ_ID");
                device.answerReqId = reqId;
                device.answerBillingCode = intent.getStringExtra("BILLING_CODE");
                device.answerPermissions = (MfpFunctionPermissions) intent.getSerializableExtra("PERMISSIONS");
                if (reqId == null || !reqId.equals(device.pendingReqId)) {
                    return;
                }
                device.pendingReqId = null;
                boolean result = intent.getBooleanExtra("RESULT", false);
                if (result) {
                    device.signedInUser = intent.getStringExtra("USER_ID");
                }
                device.sendLoginResult(result);
            }
        }, new IntentFilter(LOGIC + "RES_EXT_LOGIN"));
        device.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                device.cancelRequests++;
                boolean cancelled = device.pendingReqId != null;
                device.pendingReqId = null;
                Intent res = new Intent(UI + "SYS_RES_LOGIN_CANCEL");
                res.putExtra("RESULT", cancelled);
                device.context.sendBroadcast(res, EVENT_PERMISSION);
                if (cancelled) {
                    device.sendLoginResult(false);
                }
            }
        }, new IntentFilter(UI + "REQ_LOGIN_CANCEL"));
        return device;
    }

    private void sendLoginResult(boolean result) {
        Intent res = new Intent(UI + "SYS_RES_LOGIN");
        res.putExtra("RESULT", result);
        context.sendBroadcast(res, EVENT_PERMISSION);
    }

    /** USER_ID of the app's last REQ_LOGIN. */
    public String lastLoginUserId() {
        return lastLoginUserId;
    }

    /** Request id carried by the logic's last answer. */
    public String answerReqId() {
        return answerReqId;
    }

    public String answerBillingCode() {
        return answerBillingCode;
    }

    public MfpFunctionPermissions answerPermissions() {
        return answerPermissions;
    }

    /** The user signed in on the device, null if none. */
    public String signedInUser() {
        return signedInUser;
    }

    public int cancelRequests() {
        return cancelRequests;
    }

    /** The device signs its user out (DeviceLogout); false if none was signed in. */
    boolean signOut() {
        final boolean signedIn = signedInUser != null;
        signedInUser = null;
        return signedIn;
    }
}

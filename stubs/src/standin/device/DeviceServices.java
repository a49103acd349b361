package standin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.Subject;

/*
 * Stand-in for the printer's SDK service, device-services side: the power mode, panel, offline,
 * logout and system-reset locks the app asks for (ordered lock requests are answered RESULT true in
 * the result extras; the device keeps which locks are held, unlock releases), the power-mode
 * changes it reports (POWER_MODE_RESULT), its tracking service (users registered on the device,
 * jobs started and ended per function, copies made by a user, each with paper size, colour mode and
 * duplex face as TrackingDetectionEvenValueName names them) and the user permissions the app sets
 * (SET_USER_PERMISSIONS_COMMAND, answered RESULT true). A copy is made only when the user's
 * permission for it is set. It runs in the app's process and keeps what a run looks at.
 */
public class DeviceServices {
    private static final String SDK = "jp.co.ricoh.isdk.sdkservice.";
    private static final String TRACKING = SDK + "auth.custom.tracking.";
    public static final String POWER_MODE = "POWER_MODE";
    public static final String PANEL_STATE = "PANEL_STATE";
    public static final String OFFLINE = "OFFLINE";
    public static final String LOGOUT = "LOGOUT";
    public static final String SYSTEM_RESET = "SYSTEM_RESET";

    private static final String[][] LOCKS = {
            {SDK + "system.PowerMode.LOCK_POWER_MODE", SDK + "system.PowerMode.UNLOCK_POWER_MODE", POWER_MODE},
            {SDK + "panel.LOCK_PANEL_STATE", SDK + "panel.UNLOCK_PANEL_STATE", PANEL_STATE},
            {SDK + "system.OfflineManager.LOCK_OFFLINE", SDK + "system.OfflineManager.UNLOCK_OFFLINE", OFFLINE},
            {SDK + "auth.LOCK_LOGOUT", SDK + "auth.UNLOCK_LOGOUT", LOGOUT},
            {SDK + "system.SystemManager.LOCK_SYSTEM_RESET", SDK + "system.SystemManager.UNLOCK_SYSTEM_RESET", SYSTEM_RESET}};
    private static final String SET_USER_PERMISSIONS =
            "com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.SET_USER_PERMISSIONS_COMMAND";

    private final Context context;
    private final Set<String> locks = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Subject> permissions = Collections.synchronizedMap(new HashMap<String, Subject>());

    private DeviceServices(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The device's services start and listen to the app's requests. */
    public static DeviceServices start(Context context) {
        final DeviceServices device = new DeviceServices(context);
        final IntentFilter filter = new IntentFilter(SET_USER_PERMISSIONS);
        for (String[] lock : LOCKS) {
            filter.addAction(lock[0]);
            filter.addAction(lock[1]);
        }
        device.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                device.onRequest(this, intent);
            }
        }, filter);
        return device;
    }

    private void onRequest(BroadcastReceiver receiver, Intent intent) {
        if (SET_USER_PERMISSIONS.equals(intent.getAction())) {
            for (Subject subject : (ArrayList<Subject>) intent.getSerializableExtra("SUBJECTS")) {
                permissions.put(subject.getUserId(), subject);
            }
            receiver.getResultExtras(true).putBoolean("RESULT", true);
            return;
        }
        for (String[] lock : LOCKS) {
            if (lock[0].equals(intent.getAction())) {
                locks.add(lock[2]);
                if (receiver.isOrderedBroadcast()) {
                    receiver.getResultExtras(true).putBoolean("RESULT", true);
                }
            } else if (lock[1].equals(intent.getAction())) {
                locks.remove(lock[2]);
            }
        }
    }

    /** Locks held now (POWER_MODE, PANEL_STATE, OFFLINE, LOGOUT, SYSTEM_RESET). */
    public Set<String> heldLocks() {
        synchronized (locks) {
            return new HashSet<String>(locks);
        }
    }

    /** The permissions last set for a user, or null. */
    public Subject permissionOf(String userId) {
        return permissions.get(userId);
    }

    /** The device changed its power mode (0-3: standby to engine off). */
    public void sendPowerModeResult(int mode) {
        context.sendBroadcast(new Intent(SDK + "system.PowerMode.POWER_MODE_RESULT").putExtra("POWER_MODE", mode));
    }

    /** The tracking service tells the users registered on the device, with their current permissions. */
    public void sendRegisteredUsers(String... userIds) {
        final ArrayList<Subject> subjects = new ArrayList<Subject>();
        for (String userId : userIds) {
            final Subject subject = permissions.containsKey(userId) ? permissions.get(userId) : new Subject();
            subject.setUserId(userId);
            subjects.add(subject);
        }
        context.sendBroadcast(new Intent(TRACKING + "REGISTERED_USERS").putExtra("SUBJECTS", subjects));
    }

    /** A job of a function ("copier", "usb_printer", "scanner", "fax") starts or ends. */
    public void sendJob(String function, boolean started) {
        context.sendBroadcast(new Intent(TRACKING + (started ? "JOB_STARTED" : "JOB_ENDED")).putExtra("FUNCTION", function));
    }

    /**
     * The user copies one face: made (and reported) only if the user's permission for that copy is
     * set. face is "face1"/"face2" for a duplex sheet, null for simplex.
     */
    public boolean copy(String userId, String paperSize, String colorMode, String face) {
        final Subject subject = permissions.get(userId);
        final boolean large = paperSize.matches("(iso_a[0-3]|jis_b[0-4]|size_11x17|ledger|a3_nobi|sra3)(_landscape)?");
        final boolean black = "monochrome".equals(colorMode);
        if (subject == null || !(black ? (large ? subject.getCopyBlackLarge() : subject.getCopyBlackSmall())
                : (large ? subject.getCopyFullColorLarge() : subject.getCopyFullColorSmall()))) {
            return false;
        }
        final Intent intent = new Intent(TRACKING + "COPY_DETECTED");
        intent.putExtra("USER_ID", userId);
        intent.putExtra("PAPER_SIZE", paperSize);
        intent.putExtra("COLOR_MODE", colorMode);
        if (face != null) {
            intent.putExtra("DUPLEX_FACE", face);
        }
        context.sendBroadcast(intent);
        return true;
    }
}

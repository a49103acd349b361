/*
 * Singleton broadcast receiver that dispatches the device's tracking events by action.
 * REGISTERED_USERS hands the subject list to UserPermissionManager. JOB_STARTED and JOB_ENDED set
 * or clear one volatile flag per function, which other code reads through the isXxxRunning
 * getters. COPY_DETECTED builds a Counter from the event's paper size, colour mode and duplex face
 * and adds it to the shared Copy. The static FORMATS table maps each device paper size, portrait
 * or landscape, to the format name used for prices; other actions are only logged.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.tracking.UserPermissionManager;
import com.obvaren.gespage.impl.common.SsdkEvent;
import com.obvaren.gespage.impl.constant.TrackingDetectionEvenValueName;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.copy.Counter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.Subject;

/**
 * Receives the device's tracking events: the users registered on the device (their permissions are
 * initialised), jobs started and ended per function (kept for JobCenter.isJobInProgress), and the
 * copies made by the signed-in user (counted by Copy for the end of the copy session).
 */
public class TrackingEventReceiverWrapper extends BroadcastReceiver {
    public static final String ACTION_REGISTERED_USERS = "jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.REGISTERED_USERS";
    public static final String ACTION_JOB_STARTED = "jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.JOB_STARTED";
    public static final String ACTION_JOB_ENDED = "jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.JOB_ENDED";
    public static final String ACTION_COPY_DETECTED = "jp.co.ricoh.isdk.sdkservice.auth.custom.tracking.COPY_DETECTED";
    /** FUNCTION extra of the job events. */
    private static final String FUNCTION_COPIER = "copier";
    private static final String FUNCTION_USB_PRINTER = "usb_printer";
    private static final String FUNCTION_SCANNER = "scanner";
    private static final String FUNCTION_FAX = "fax";

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /** Copy formats of the copy session prices, by the device's paper size. */
    private static final Map<String, String> FORMATS = new HashMap<String, String>();

    static {
        // Each row is the portrait name, the landscape name, then the format; both orientations
        // map to the same format.
        String[][] sizes = {
                {TrackingDetectionEvenValueName.iso_a1, TrackingDetectionEvenValueName.iso_a1_landscape, "A1"},
                {TrackingDetectionEvenValueName.iso_a2, TrackingDetectionEvenValueName.iso_a2_landscape, "A2"},
                {TrackingDetectionEvenValueName.iso_a3, TrackingDetectionEvenValueName.iso_a3_landscape, "A3"},
                {TrackingDetectionEvenValueName.iso_a4, TrackingDetectionEvenValueName.iso_a4_landscape, "A4"},
                {TrackingDetectionEvenValueName.iso_a5, TrackingDetectionEvenValueName.iso_a5_landscape, "A5"},
                {TrackingDetectionEvenValueName.iso_a6, TrackingDetectionEvenValueName.iso_a6_landscape, "A6"},
                {TrackingDetectionEvenValueName.iso_a7, TrackingDetectionEvenValueName.iso_a7_landscape, "A7"},
                {TrackingDetectionEvenValueName.na_letter, TrackingDetectionEvenValueName.na_letter_landscape, "LETTER"}};
        // Example: the A4 row puts both iso_a4 and iso_a4_landscape as keys with the value "A4",
        // two keys per row.
        for (String[] size : sizes) {
            FORMATS.put(size[0], size[2]);
            FORMATS.put(size[1], size[2]);
        }
    }

    /**
     * Volatile, so a write from onReceive is seen by readers on any thread; a flag holds only the
     * last start or end event for its function, not a count of jobs.
     */
    private volatile boolean copierRunning = false;
    private volatile boolean usbPrinterRunning = false;
    private volatile boolean scannerRunning = false;
    private volatile boolean faxRunning = false;

    /**
     * Private: the single instance comes from getInstance.
     */
    private TrackingEventReceiverWrapper() {
    }

    public static TrackingEventReceiverWrapper getInstance() {
        return TrackingEventReceiverWrapperHolder.instance;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that creation happen once.
     */
    private static class TrackingEventReceiverWrapperHolder {
        private static final TrackingEventReceiverWrapper instance = new TrackingEventReceiverWrapper();
    }

    public boolean isCopierRunning() {
        return copierRunning;
    }

    public boolean isUsbPrinterRunning() {
        return usbPrinterRunning;
    }

    public boolean isScannerRunning() {
        return scannerRunning;
    }

    public boolean isFaxRunning() {
        return faxRunning;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Wraps the intent; the action is read through the SsdkEvent.
        final SsdkEvent event = new SsdkEvent(intent);
        Logs.info(className, "onReceive", "event: " + event.getAction());

        if (ACTION_REGISTERED_USERS.equals(event.getAction())) {
            // Unchecked cast: the SUBJECTS extra is taken as an ArrayList of Subject.
            new UserPermissionManager(context).initUserPermissions(
                    (ArrayList<Subject>) event.getIntent().getSerializableExtra("SUBJECTS"));
        } else if (ACTION_JOB_STARTED.equals(event.getAction()) || ACTION_JOB_ENDED.equals(event.getAction())) {
            // One branch covers both actions: started sets the function's flag to true, ended sets
            // it to false.
            setRunning(event.getIntent().getStringExtra("FUNCTION"), ACTION_JOB_STARTED.equals(event.getAction()));
        } else if (ACTION_COPY_DETECTED.equals(event.getAction())) {
            countCopy(event);
        }
    }

    private void setRunning(final String function, final boolean running) {
        Logs.info(className, "setRunning", function + " running: " + running);
        // A null or unknown FUNCTION matches no branch and changes no flag.
        if (FUNCTION_COPIER.equals(function)) {
            copierRunning = running;
        } else if (FUNCTION_USB_PRINTER.equals(function)) {
            usbPrinterRunning = running;
        } else if (FUNCTION_SCANNER.equals(function)) {
            scannerRunning = running;
        } else if (FUNCTION_FAX.equals(function)) {
            faxRunning = running;
        }
    }

    /**
     * One copy made on the device: counted for the signed-in user while his copy session is open.
     * Face 2 of a duplex sheet is the duplex counter, face 1 a simplex one, which Copy takes back.
     */
    private void countCopy(final SsdkEvent event) {
        final GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
        final Copy copy = DataAccessCenter.getInstance().getCopy();
        final String userId = event.getIntent().getStringExtra("USER_ID");

        // Counted only when a copy session is open and USER_ID names the signed-in user; an event
        // without USER_ID is skipped.
        if (!copy.isCopySessionOpened() || userId == null || !userId.equals(gpUser.getUsername())) {
            Logs.info(className, "countCopy", "copy of " + userId + " not counted");
            return;
        }
        final String size = event.getIntent().getStringExtra("PAPER_SIZE");
        final String colorMode = event.getIntent().getStringExtra("COLOR_MODE");

        final Counter counter = new Counter();
        // An unknown or missing size gets the format "Default"; the containsKey check keeps the
        // format from being null.
        counter.setFormat(FORMATS.containsKey(size) ? FORMATS.get(size) : "Default");
        // Only MONOCHROME counts as "bw"; any other mode, or none, counts as "colour".
        counter.setInk(TrackingDetectionEvenValueName.MONOCHROME.equals(colorMode) ? "bw" : "colour");
        // Duplex is true only for face 2; face 1 or a missing face gives a simplex counter.
        counter.setDuplex(TrackingDetectionEvenValueName.DUPLEX_FACE2.equals(event.getIntent().getStringExtra("DUPLEX_FACE")));
        copy.addCopyToCounter(counter);
    }
}

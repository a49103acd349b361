/*
 * Holds the power mode locked while running. start registers a receiver for the power-mode result
 * broadcast, restricted to senders holding the given permission. A result with mode 0 to 3 starts
 * one background thread that calls the application's lockPowerMode once a second until it
 * succeeds, finish is called or the thread is interrupted. The volatile flags are shared between
 * the receiver, the caller of start and finish, and that thread, and locked() reports success.
 */
package com.obvaren.gespage.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;

/**
 * The PowerModeLock class is that locking the power mode.
 */
public class PowerModeLock {
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    /**
     * The Constant ACTION_POWER_MODE_RESULT.
     */
    private static final String ACTION_POWER_MODE_RESULT = "jp.co.ricoh.isdk.sdkservice.system.PowerMode.POWER_MODE_RESULT";
    /**
     * The Constant APP_EVENT_PERMISSION.
     */
    private static final String APP_EVENT_PERMISSION = "jp.co.ricoh.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
    /**
     * The Constant EXTRA_KEY_POWER_MODE.
     */
    private static final String EXTRA_KEY_POWER_MODE = "POWER_MODE";

    /**
     * The m application.
     */
    private GespageApplication mApplication;

    /**
     * Volatile because the lock thread reads isFinished and writes isLocked while other threads
     * call start, finish and locked.
     */
    private volatile boolean isStarted = false;
    private volatile boolean isFinished = false;
    private volatile boolean isLocked = false;

    /**
     * The m lock thread.
     */
    private PowerModeLockThread mLockThread = null;

    /**
     * The m power mode receiver.
     */
    private BroadcastReceiver mPowerModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The extra must be present; if it is not an int, getIntExtra gives -1, which the
            // range check below ignores.
            if (ACTION_POWER_MODE_RESULT.equals(action) && intent.hasExtra(EXTRA_KEY_POWER_MODE)) {
                int mode = intent.getIntExtra(EXTRA_KEY_POWER_MODE, -1);

                Logs.debug(className, "onReceive", "POWER_MODE_RESULT received. mode=" + mode);

                // A power mode between 0 and 3 starts the lock thread.
                if (0 <= mode && mode <= 3) {
                    startLockThread();
                }
            }
        }
    };

    /**
     * Instantiates a new power mode lock.
     *
     * @param application the application
     */
    public PowerModeLock(GespageApplication application) {
        mApplication = application;
    }


    /**
     * Becomes true only when lockPowerMode succeeds and is never reset here, so it stays true
     * after finish.
     */
    public boolean locked() {
        return isLocked;
    }

    /**
     * Start.
     */
    public boolean start() {
        // A second start returns false and does not register the receiver again.
        if (isStarted)
            return false;
        Logs.info(className, "start", "start");

        registerReceiver();
        isStarted = true;
        return true;
    }

    /**
     * Finish.
     */
    public boolean finish() {
        // Calling finish before start returns false; a repeated finish returns true without
        // unregistering twice, which Android would reject with an IllegalArgumentException.
        if (!isStarted)
            return false;
        if (isFinished)
            return true;
        isFinished = true;
        Logs.info(className, "finish", "finish");

        unregisterReceiver();
        // Dropping the reference does not stop a running thread; the loop stops because isFinished
        // is now true.
        mLockThread = null;
        return true;
    }

    /**
     * Register receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_POWER_MODE_RESULT);
        // A null handler delivers onReceive on the main thread, which is where startLockThread
        // runs.
        mApplication.registerReceiver(mPowerModeReceiver, filter, APP_EVENT_PERMISSION, null);
    }

    /**
     * Unregister receiver.
     */
    private void unregisterReceiver() {
        mApplication.unregisterReceiver(mPowerModeReceiver);
    }

    /**
     * Start lock thread.
     */
    private void startLockThread() {
        // No thread is started after finish, and the null check keeps it to one thread per lock,
        // even if more results arrive.
        if (isFinished)
            return;

        if (null != mLockThread)
            return;

        mLockThread = new PowerModeLockThread();
        mLockThread.start();
    }

    /**
     * Thread that retries locking the power mode every second until it succeeds or the lock is finished.
     */
    private class PowerModeLockThread extends Thread {

        @Override
        public void run() {
            Logs.info(className, "run", "PowerModeLockThread start");
            // For example, if two attempts fail and the third succeeds, the lock is taken after
            // about two seconds of sleeping.
            while (!isFinished) {
                if (mApplication.lockPowerMode()) {
                    isLocked = true;
                    Logs.info(className, "run", "Locked");
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Logs.info(className, "run", "interrupted");
                    break;
                }
            }
            Logs.info(className, "run", "PowerModeLockThread finish");
        }
    }

}

/*
 * Schedules a Runnable on a main-thread Handler that posts itself again after each run. Every poll
 * therefore runs on the main thread, one delay after the previous one has finished.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;

/**
 * Polls the terminal status (ETerminalSystem.lifeCycleStatus) every delaySeconds while started.
 */
public class StatusUpdater {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelayMillis;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            Logs.info(className, "run", "status poll");
            ETerminalSystem.getInstance().lifeCycleStatus();
            mHandler.postDelayed(this, mDelayMillis);
        }
    };

    public StatusUpdater(final Context context, final int delaySeconds) {
        // Converts seconds to milliseconds using long arithmetic, so 30 gives 30000.
        mDelayMillis = delaySeconds * 1000L;
    }

    public void startUpdates() {
        // Removing first means repeated starts keep a single chain instead of doubling the poll
        // rate. The first poll comes after one full delay, not immediately.
        mHandler.removeCallbacks(mPoll);
        mHandler.postDelayed(mPoll, mDelayMillis);
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mPoll);
    }
}

/*
 * Every activity claims the shared current-activity slot while created or resumed and releases it
 * on pause or destroy; a timer logs a connected user out after inactivity, restarted by a resume
 * or a touch and cancelled by a pause.
 */
package com.obvaren.gespage.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.manager.GespageActivityManager;
import com.obvaren.gespage.manager.LogoutManager;

/**
 * Base of the application's activities: keeps GespageActivityManager's current activity.
 */
public abstract class AGespageActivity extends Activity {

    /**
     * Signs the signed-in user out after DevParam's auto-logout delay without user interaction.
     */
    private final Handler mAutoLogoutHandler = new Handler();
    private final Runnable mAutoLogout = new Runnable() {
        @Override
        public void run() {
            LogoutManager.getInstance().logoutUser();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GespageActivityManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Claimed again on resume because this activity's own earlier pause cleared the slot.
        GespageActivityManager.getInstance().setCurrentActivity(this);
        restartAutoLogout();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        restartAutoLogout();
    }

    private void restartAutoLogout() {
        // Dropping the pending logout first keeps at most one queued, so each interaction pushes
        // the deadline back instead of adding another logout.
        mAutoLogoutHandler.removeCallbacks(mAutoLogout);
        if (DataAccessCenter.getInstance().getGpUser().isConnected()) {
            // The timeout is in seconds, so 60 becomes 60000 ms; the long literal keeps the
            // product from overflowing int.
            mAutoLogoutHandler.postDelayed(mAutoLogout, DataAccessCenter.getInstance().getDevParam().getAutoLogoutTimeout() * 1000L);
        }
    }

    @Override
    protected void onPause() {
        mAutoLogoutHandler.removeCallbacks(mAutoLogout);
        clearCurrentActivity();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    private void clearCurrentActivity() {
        GespageActivityManager manager = GespageActivityManager.getInstance();

        // Cleared only if the slot still holds this activity, so a later activity that already set
        // itself is not wiped by this one's destroy.
        if (manager.getCurrentActivity() == this) {
            manager.setCurrentActivity(null);
        }
    }
}

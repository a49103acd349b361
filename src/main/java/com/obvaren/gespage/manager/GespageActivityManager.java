/*
 * Holds the one shared reference to the activity in front; activities set and clear it, and other
 * code reads it through getInstance.
 */
package com.obvaren.gespage.manager;

import android.app.Activity;

/**
 * Keeps the activity of the application currently in front, or null when none is.
 */
public class GespageActivityManager {

    private Activity currentActivity = null;

    public static GespageActivityManager getInstance() {
        return GespageActivityManagerHolder.instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * This class is loaded, and the instance built, only on the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class GespageActivityManagerHolder {
        private static final GespageActivityManager instance = new GespageActivityManager();
    }
}

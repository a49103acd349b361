/*
 * Base class for the overlay screens. The static and instance methods only hand the request to the
 * single AuthScreenManager, which calls the abstract methods below on the main thread.
 */
package com.obvaren.gespage.impl.auth;

import android.view.View;

/**
 * A screen of the application shown over the panel. {@link AuthScreenManager} shows it and runs
 * its lifecycle: createView, onShow, onStart while it is the current screen, then onStop and
 * onHide when another screen takes its place or all screens are closed.
 */
public abstract class AuthScreen {

    /**
     * Stops and removes the screen currently shown, if any.
     */
    public static void closeAll() {
        AuthScreenManager.getInstance().closeAll();
    }

    /**
     * Shows this screen in place of the current one.
     *
     * @param params parameters for the screen's view, may be null.
     */
    public void start(Object params) {
        AuthScreenManager.getInstance().start(this, params);
    }

    /**
     * Builds the view placed in a full-screen window. It is called on the main thread before
     * onShow, with the params given to start, which may be null.
     */
    protected abstract View createView(Object params);

    protected abstract void onShow();

    protected abstract void onHide();

    protected abstract void onStart();

    protected abstract void onStop();
}

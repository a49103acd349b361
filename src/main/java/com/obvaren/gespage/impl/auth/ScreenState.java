package com.obvaren.gespage.impl.auth;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide static state: one listener set and two flags shared by all callers. Every
 * synchronized method locks the class.
 */
public final class ScreenState {
    private static Set<ScreenStateListener> mScreenStateListenerSet = new HashSet<ScreenStateListener>();
    /**
     * Starts unrestricted, so canOpenScreen() returns true until a restriction is reported.
     */
    private static boolean mIsRestricted = false;
    private static boolean mIsOpening = false;
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Record the listener for monitoring the status of screen display to Set.
     *
     * @param screenStateListener screenStateListener.
     *
     * @return The result of adding the listener to Set in a Boolean value.
     *
     * @hide
     */
    public synchronized static boolean addListener(ScreenStateListener screenStateListener) {
        // Returns false when the listener is already registered.
        return mScreenStateListenerSet.add(screenStateListener);
    }

    /**
     * Delete the registered listener from Set.
     *
     * @param screenStateListener screenStateListener.
     *
     * @return The result of deleting the listener to Set in a Boolean value.
     *
     * @hide
     */
    public synchronized static boolean removeListener(ScreenStateListener screenStateListener) {
        // Returns false when the listener was not registered.
        return mScreenStateListenerSet.remove(screenStateListener);
    }

    /**
     * Returns one of those screens by getting type according to the state of the screen under the in-application screen transition.
     *
     * @return one of those screens by getting type of the screen.
     *
     * @hide
     */
    public static AuthScreen getCurrentScreen() {
        // Not synchronized; it reads the screen manager's state directly.
        return AuthScreenManager.getInstance().getCurrentScreen();
    }

    /**
     * Return the state of the screen.
     *
     * @return the state of the screen.
     *
     * @hide
     */
    public synchronized static boolean isScreenOpening() {
        return mIsOpening;
    }

    /**
     * Judges whether the screen display is currently allowed.
     *
     * @return true if allowed, false otherwise.
     *
     * @hide
     */
    public synchronized static boolean canOpenScreen() {
        return !mIsRestricted;
    }

    /**
     * Called when a screen opens.
     *
     * Notify the screen opens to the listener.
     *
     * @hide
     */
    synchronized static void notifyScreenOpen() {
        // Set before listeners run, so isScreenOpening() already returns true inside onScreenOpen.
        mIsOpening = true;
        // Iterates a copy so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException. The class lock is reentrant, so such calls from the
        // same thread do not block. Listeners run with the lock held.
        Set<ScreenStateListener> listenersCopy = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for (ScreenStateListener listener : listenersCopy) {
            listener.onScreenOpen();
        }
    }

    /**
     * The callback function that is called when the screen is closed.
     *
     * Notify the screen close to the listener.
     *
     * @hide
     */
    synchronized static void notifyScreenClose() {
        // Cleared before listeners run, so isScreenOpening() is false inside onScreenClose.
        mIsOpening = false;
        Set<ScreenStateListener> listenersCopy = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for (ScreenStateListener listener : listenersCopy) {
            listener.onScreenClose();
        }
    }

    /**
     * Notify the screen start to the listener.
     *
     * @param screen screen.
     *
     * @hide
     */
    synchronized static void notifyScreenStarted(AuthScreen screen) {
        // screen must be non-null; its class name is used for the log.
        Logs.info("ScreenState", "notifyScreenStarted", screen.getClass().getSimpleName() + " started");

        Set<ScreenStateListener> listenersCopy = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for (ScreenStateListener listener : listenersCopy) {
            listener.onScreenStart(screen);
        }
    }

    /**
     * Notify the screen stop to each listener.
     *
     * @param screen screen.
     *
     * @hide
     */
    synchronized static void notifyScreenStopped(AuthScreen screen) {
        Logs.info("ScreenState", "notifyScreenStopped", screen.getClass().getSimpleName() + " stopped");

        Set<ScreenStateListener> listenersCopy = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        for (ScreenStateListener listener : listenersCopy) {
            listener.onScreenStop(screen);
        }
    }

    /**
     * Inform the change of the screen display state.
     *
     * Inform the screen display state of each listener.
     *
     * @param isRestricted flag whether screen displaying is restricted.
     *
     * @hide
     */
    synchronized static void notifyScreenDisplayRestrictStateChanged(boolean isRestricted) {
        // Stored before notifying so listeners see the new canOpenScreen() value. Listeners are
        // notified even when the value did not change.
        mIsRestricted = isRestricted;
        Set<ScreenStateListener> listenersCopy = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
        if (mIsRestricted) {
            for (ScreenStateListener listener : listenersCopy) {
                listener.onScreenOpenDisabled();
            }
        } else {
            for (ScreenStateListener listener : listenersCopy) {
                listener.onScreenOpenEnabled();
            }
        }
    }

    /**
     * Adds a callback listener that notifies the state of the screen.
     *
     * @hide
     */
    public interface ScreenStateListener {
        /**
         * Called when the screen is opened.
         *
         * @hide
         */
        void onScreenOpen();

        /**
         * Called when the screen is closed.
         *
         * @hide
         */
        void onScreenClose();

        /**
         * Called when the screen starts.
         *
         * @param screen screen.
         *
         * @hide
         */
        void onScreenStart(AuthScreen screen);

        /**
         * Called when the screen stops.
         *
         * @param screen screen.
         *
         * @hide
         */
        void onScreenStop(AuthScreen screen);

        /**
         * Called when opening the screen becomes prohibited.
         *
         * @hide
         */
        void onScreenOpenDisabled();

        /**
         * Called when opening the screen becomes allowed.
         *
         * @hide
         */
        void onScreenOpenEnabled();
    }

}

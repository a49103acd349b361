/*
 * Keeps at most one AuthScreen in a full-screen overlay window and drives its callbacks. start,
 * closeAll and setDisplayRestricted only pass work to the main thread through runOnMainThread, and
 * every window change happens there in doStart and doCloseAll. The current screen, its view and
 * the owning context are shared fields. They are written on the main thread, and the screen is
 * written under this object's lock, which getCurrentScreen also takes. ScreenState is told of each
 * stop, start, open and close, and its canOpenScreen decides whether a start goes ahead.
 */
package com.obvaren.gespage.impl.auth;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;

/**
 * Shows one screen at a time over the panel (a window of the application context) and runs the
 * screens' lifecycle. Screens may be started or closed from any thread; the work runs on the main
 * thread.
 */
public class AuthScreenManager {
    /**
     * Simple class name used as the log tag. When the name has no dot, lastIndexOf gives -1 and
     * the whole name is kept.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private AuthScreen mCurrentScreen = null;
    private View mCurrentView = null;
    /**
     * The application context the current screen's window belongs to.
     */
    private Context mContext = null;

    public static AuthScreenManager getInstance() {
        return AuthScreenManagerHolder.instance;
    }

    /**
     * @return the screen shown, null when none is.
     */
    public synchronized AuthScreen getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * Off the main thread this returns at once, and the screen change happens later when the
     * posted task runs.
     */
    void start(final AuthScreen screen, final Object params) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                doStart(screen, params);
            }
        });
    }

    void closeAll() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                doCloseAll();
            }
        });
    }

    /**
     * The device restricts (or allows again) the display of the application's screens. A screen
     * shown when the display becomes restricted is closed.
     */
    void setDisplayRestricted(final boolean isRestricted) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ScreenState.notifyScreenDisplayRestrictStateChanged(isRestricted);
                if (isRestricted) {
                    doCloseAll();
                }
            }
        });
    }

    /**
     * The order of steps matters. The old screen is stopped, hidden and its view removed before
     * the new view is created and added, so two screen windows never exist at once.
     * notifyScreenOpen is sent only when no screen was shown before: going from screen A to B
     * reports B's start but no second open, and only doCloseAll reports a close.
     */
    private void doStart(AuthScreen screen, Object params) {
        if (!ScreenState.canOpenScreen()) {
            Logs.warning(className, "start", "screen display restricted, ignore " + screen.getClass().getSimpleName());
            return;
        }
        Context context = GespageApplication.getmApplicationContext();
        dropScreenOfOtherContext(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        AuthScreen oldScreen = mCurrentScreen;
        if (oldScreen != null) {
            oldScreen.onStop();
            ScreenState.notifyScreenStopped(oldScreen);
            oldScreen.onHide();
            windowManager.removeViewImmediate(mCurrentView);
        }

        View view = screen.createView(params);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.OPAQUE);
        windowManager.addView(view, layoutParams);
        synchronized (this) {
            mCurrentScreen = screen;
            mCurrentView = view;
            mContext = context;
        }
        Logs.info(className, "start", screen.getClass().getSimpleName() + " shown");
        screen.onShow();
        if (oldScreen == null) {
            ScreenState.notifyScreenOpen();
        }
        screen.onStart();
        ScreenState.notifyScreenStarted(screen);
    }

    /**
     * The screen is stopped before mCurrentScreen is cleared, so getCurrentScreen still returns it
     * during onStop. It is then hidden, and its view is removed through the window manager of the
     * context that added it.
     */
    private void doCloseAll() {
        dropScreenOfOtherContext(GespageApplication.getmApplicationContext());
        AuthScreen screen = mCurrentScreen;
        if (screen == null) {
            return;
        }
        screen.onStop();
        synchronized (this) {
            mCurrentScreen = null;
        }
        ScreenState.notifyScreenStopped(screen);
        screen.onHide();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(mCurrentView);
        mCurrentView = null;
        Logs.info(className, "closeAll", screen.getClass().getSimpleName() + " closed");
        ScreenState.notifyScreenClose();
    }

    /**
     * A screen shown by an earlier instance of the application went with its window.
     */
    private synchronized void dropScreenOfOtherContext(Context context) {
        // The contexts are compared by reference. On a different context the old screen and view
        // are forgotten with no callbacks and no removeView. The first call, with mContext still
        // null, takes this branch and only records the context.
        if (mContext != context) {
            mCurrentScreen = null;
            mCurrentView = null;
            mContext = context;
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Already on the main thread, so the work runs inline and is done before the caller
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Holder idiom: class initialisation creates the instance once, on the first getInstance call.
     */
    private static class AuthScreenManagerHolder {
        private static final AuthScreenManager instance = new AuthScreenManager();
    }
}

/*
 * Wraps Android's Log so that every message carries a "[class::method]" tag. Debug output only
 * appears while a static flag is set, and each error is framed by separator lines. Error, info and
 * warning messages also go to DataAccessCenter's client service when network logging is on. Both
 * flags are static, so one setter call changes logging for every caller in the process.
 */
package com.obvaren.gespage.Logs;

import android.util.Log;

import com.obvaren.gespage.impl.data.DataAccessCenter;

public class Logs {

    /**
     * Starts true, so debug messages print until setDebugMode(false) is called.
     */
    private static boolean debugMode = true;
    private static final String HASHTAG_SEPARATOR = "########################################################################";
    /**
     * Starts false; while true, error, info and warning send each message to the client service as
     * well as to logcat.
     */
    private static boolean networkLog = false;

    public static void debug(String className, String methodName, Object msg) {
        if (isDebugMode()) {
            // For className "Foo" and methodName "bar" the tag is "[Foo::bar]"; msg must be
            // non-null because toString() is called on it.
            String composedMessage = "[" + className + "::" + methodName + "]";
            Log.d(composedMessage, msg.toString());
        }
    }

    public static void error(String className, String methodName, Object msg) {
        applyHashtagSeparatorLine();
        String composedMessage = "[" + className + "::" + methodName + "]";
        Log.e(composedMessage, msg.toString());
        applyHashtagSeparatorLine();
        if (isNetworkLog()) {
            // The remote text joins tag and message with nothing between them, e.g.
            // "[Foo::bar]boom".
            DataAccessCenter.getInstance().getCocadClientService().logs(composedMessage + msg.toString());
        }
    }

    public static void info(String className, String methodName, Object msg) {
        String composedMessage = "[" + className + "::" + methodName + "]";
        Log.i(composedMessage, msg.toString());
        if (isNetworkLog()) {
            DataAccessCenter.getInstance().getCocadClientService().logs(composedMessage + msg.toString());
        }

    }

    public static void warning(String className, String methodName, Object msg) {
        String composedMessage = "[" + className + "::" + methodName + "]";
        Log.w(composedMessage, msg.toString());
        if (isNetworkLog()) {
            DataAccessCenter.getInstance().getCocadClientService().logs(composedMessage + msg.toString());
        }
    }

    public static void applyHashtagSeparatorLine() {
        // Logs at info level under the fixed tag "Logs::D", so separators print whatever debugMode
        // is.
        Log.i("Logs::D", HASHTAG_SEPARATOR);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        Logs.debugMode = debugMode;
    }

    public static boolean isNetworkLog() {
        return networkLog;
    }

    public static void setNetworkLog(boolean networkLog) {
        Logs.networkLog = networkLog;
    }
}

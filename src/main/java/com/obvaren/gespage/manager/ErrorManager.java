/*
 * A process-wide singleton built through the holder idiom, so the instance is created on the first
 * getInstance call. Its fields are plain and start as an empty text and false.
 */
package com.obvaren.gespage.manager;

/**
 * Holds the last error text to show (LoginFailedScreen) and whether the last setup failed
 * (SetupScreen).
 */
public class ErrorManager {
    private String errorText = "";
    /**
     * SetupRequestReceiver sets this to true before each server check.
     */
    private boolean errorOnSetup = false;

    private ErrorManager() {
    }

    private static class ErrorManagerHolder {
        private static final ErrorManager instance = new ErrorManager();
    }

    public static ErrorManager getInstance() {
        return ErrorManagerHolder.instance;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public boolean isErrorOnSetup() {
        return errorOnSetup;
    }

    public void setErrorOnSetup(boolean errorOnSetup) {
        this.errorOnSetup = errorOnSetup;
    }
}

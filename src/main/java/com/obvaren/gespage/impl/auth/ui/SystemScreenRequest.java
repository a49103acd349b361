/*
 * Names of the screens that can be requested. SystemScreenRequestReceiver turns the device's
 * SCREEN_REQUEST text into a constant with valueOf, so that text must match a name exactly, case
 * included.
 */
package com.obvaren.gespage.impl.auth.ui;

/**
 * System screen display requests: what the device (or the application) asks to show.
 */
public enum SystemScreenRequest {
    REQ_COCAD_INIT,
    REQ_SHOW_SETUP,
    REQ_SHOW_ASSOCIATION,
    REQ_SHOW_INITIAL_WAITING,
    REQ_SHOW_LOGIN_ROOT,
    REQ_SHOW_SYSTEM_STARTED,
    REQ_SHOW_LOGIN_CANCEL_STARTED,
    REQ_SHOW_LOGIN_CANCEL_SUCCEEDED,
    REQ_SHOW_LOGIN_FAILED,
    REQ_SHOW_LOGIN_STARTED,
    REQ_SHOW_LOGIN_SUCCEEDED,
    REQ_SHOW_LOGOUT_FAILED,
    REQ_SHOW_LOGOUT_STARTED,
    REQ_SHOW_LOGOUT_SUCCEEDED,
    REQ_SHOW_LOGIN_RESTRICTED
}

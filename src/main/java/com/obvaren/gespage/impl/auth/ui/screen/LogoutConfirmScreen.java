/*
 * Screen class that adds nothing to AbstractScreen; its constructor only passes the context up.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;

/**
 * Logout confirmation screen. The switcher builds it but no screen request shows it.
 */
public class LogoutConfirmScreen extends AbstractScreen {

    public LogoutConfirmScreen(Context context) {
        super(context);
    }
}

/*
 * Callback that LogicHomeWatcher runs when a broadcast reports the home key.
 */
package com.obvaren.gespage.impl.auth.logic;

/**
 * Called when the panel's home key is pressed.
 */
public interface OnHomePressedListener {
    void onHomePressed();
}

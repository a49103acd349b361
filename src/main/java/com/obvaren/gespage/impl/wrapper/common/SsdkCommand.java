/*
 * Each implementation builds and sends its own intent, or does its work directly, inside execute.
 */
package com.obvaren.gespage.impl.wrapper.common;

import android.content.Context;

/**
 * A request of the application to the SDK service (or to itself), run by execute.
 */
public interface SsdkCommand {
    void execute(Context context);
}

/*
 * Keys of the printer colour map in MfpFunctionPermissions, each mapped to a Boolean.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Printer colour modes, each granted or not to the signed-in user.
 */
public enum PrinterColorModePermission {
    MONOCHRO, FULLCOLOR, TWOCOLOR
}

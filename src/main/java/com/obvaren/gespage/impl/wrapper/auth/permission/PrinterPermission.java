/*
 * ALL is the only printer grant MfpFunctionPermissions can hold apart from null.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the printer granted to the signed-in user.
 */
public enum PrinterPermission {
    ALL
}

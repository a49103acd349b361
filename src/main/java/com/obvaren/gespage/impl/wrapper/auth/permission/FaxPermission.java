/*
 * Held as one value in MfpFunctionPermissions, where it stays null until set.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the fax granted to the signed-in user.
 */
public enum FaxPermission {
    ALL, NONE
}

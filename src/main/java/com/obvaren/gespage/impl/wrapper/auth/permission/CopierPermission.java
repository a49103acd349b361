/*
 * Held as a single value in MfpFunctionPermissions, which stays null until set.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the copier granted to the signed-in user.
 */
public enum CopierPermission {
    NONE, ALL, MONOCHRO
}

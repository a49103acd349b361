/*
 * Held as a single value in MfpFunctionPermissions, which is null until set.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of the document server granted to the signed-in user.
 */
public enum DocumentServerPermission {
    ALL, NONE
}

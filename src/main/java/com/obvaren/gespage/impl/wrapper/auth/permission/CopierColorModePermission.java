/*
 * Keys of the copier colour map in MfpFunctionPermissions, each mapped to a Boolean.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Copier colour modes, each granted or not to the signed-in user.
 */
public enum CopierColorModePermission {
    MONOCHRO, FULLCOLOR, AUTOCOLOR, SINGLECOLOR, TWOCOLOR
}

/*
 * Values of the per-application map in MfpFunctionPermissions, which is keyed by a String.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Use of an SDK/J application granted to the signed-in user.
 */
public enum SdkjApplicationPermission {
    ALL
}

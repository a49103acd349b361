/*
 * Immutable value holder, filled once in the constructor and read by ExternalAuthResponseCommand,
 * which copies each getter into an extra of the RES_EXT_LOGIN broadcast.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.data;

import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;

/**
 * The login logic's answer to the device's login request: the request id the device gave, whether
 * the user is accepted, who the user is and what the user may use on the device.
 */
public class ExtLoginResponse {

    /**
     * Id of the device's request; it must be sent back unchanged.
     */
    private final String reqId;
    /**
     * True accepts the user; ExtLoginRequestReceiver sets it only when the connected user's name
     * equals the requested USER_ID.
     */
    private final boolean result;
    private final String userId;
    private final String displayName;
    private final String email;
    private final String cardId;
    /**
     * Filled with the selected account of AccCenter, not with a field of the user.
     */
    private final String billingCode;
    /**
     * Sent as the PERMISSIONS extra, it tells the device which functions the user may use.
     */
    private final MfpFunctionPermissions permissions;

    public ExtLoginResponse(final String reqId, final boolean result, final String userId, final String displayName,
                            final String email, final String cardId, final String billingCode,
                            final MfpFunctionPermissions permissions) {
        this.reqId = reqId;
        this.result = result;
        this.userId = userId;
        this.displayName = displayName;
        this.email = email;
        this.cardId = cardId;
        this.billingCode = billingCode;
        this.permissions = permissions;
    }

    public String getReqId() {
        return reqId;
    }

    public boolean isResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getCardId() {
        return cardId;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public MfpFunctionPermissions getPermissions() {
        return permissions;
    }
}

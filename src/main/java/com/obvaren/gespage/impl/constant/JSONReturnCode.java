/*
 * Named numeric return codes. getValue gives the number to compare with a reply's code.
 */
package com.obvaren.gespage.impl.constant;

/**
 * Return codes of the Cocad server (ret_code of each reply): HTTP numbers where the name is one.
 */
public enum JSONReturnCode {
    OK(200),
    NO_CONTENT(204),
    UNAUTHORIZED(401),
    HTTP_PAYMENT_REQUIRED(402),
    FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_SERVER_ERROR(500),
    GATEWAY_TIMEOUT(504),
    INVALID_DEVICE_TOKEN(498),
    AUTHENTICATION_FAILED(601),
    MISSING_PIN(602),
    WRONG_PWD_CARD_P(603),
    WRONG_PIN_CARD_N(604);

    /**
     * A mix of HTTP status numbers and codes above 599, which no HTTP status uses; each constant
     * keeps its own number.
     */
    private final int value;

    JSONReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

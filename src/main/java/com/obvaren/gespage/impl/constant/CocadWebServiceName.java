/*
 * Enumerates the web services; values() and ordinal() follow declaration order, so inserting a
 * constant shifts every later ordinal. AUTHENTICATION_PUBLIC has no counterpart in
 * CocadClientServicesName.
 */
package com.obvaren.gespage.impl.constant;

/**
 * Constants pool - Cocad web services.
 *
 */
public enum CocadWebServiceName {

    ACC_CODES,
    ADVANCED_JOB_LIST,
    ASSOCIATION,
    AUTHENTICATION,
    AUTHENTICATION_PUBLIC,
    COPY_SESSION,
    COPY_STATUS,
    CREDENTIALS,
    DELETE_JOB,
    DELETE_JOB_LIST,
    END_COPY_SESSION,
    GET_DEV_PARAMS,
    JOBLIST,
    PUT_DEV_PARAMS,
    RELEASE_JOB,
    RELEASE_JOB_LIST,
    REGISTER,
    SRV_PARAMS,
    STARTUP,
    STATUS,
    LOGS
}

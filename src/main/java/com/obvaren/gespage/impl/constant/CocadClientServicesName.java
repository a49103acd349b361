/*
 * Gives each client service action a string value. Values mostly equal the lower-cased names of
 * CocadWebServiceName constants, for example JOBLIST is joblist in both; CREDENTIALS and
 * DEV_PARAMS are the exceptions.
 */
package com.obvaren.gespage.impl.constant;

/**
* Constants pool - Cocad client services.
*
*/
public class CocadClientServicesName {

    // -------------------------------------------------------------------------
    // Actions names
    // -------------------------------------------------------------------------

    public static final String JOBLIST = "joblist";

    /**
     * The value dev_token differs from the constant name; lower-casing
     * CocadWebServiceName.CREDENTIALS gives credentials, not this value.
     */
    public static final String CREDENTIALS = "dev_token";

    public static final String REGISTER = "register";

    public static final String STATUS = "status";

    public static final String AUTHENTICATION = "authentication";

    public static final String ASSOCIATION = "association";

    public static final String COPY_SESSION = "copy_session";

    public static final String END_COPY_SESSION = "end_copy_session";

    public static final String COPY_STATUS = "copy_status";

    public static final String RELEASE_JOB = "release_job";

    public static final String RELEASE_JOB_LIST = "release_job_list";

    public static final String DELETE_JOB = "delete_job";

    public static final String DELETE_JOB_LIST = "delete_job_list";

    public static final String ADVANCED_JOB_LIST = "advanced_job_list";

    public static final String ACC_CODES = "acc_codes";

    /**
     * CocadWebServiceName has no DEV_PARAMS; it has GET_DEV_PARAMS and PUT_DEV_PARAMS instead, so
     * no enum name lower-cases to dev_params.
     */
    public static final String DEV_PARAMS = "dev_params";

    public static final String SRV_PARAMS = "srv_params";

    public static final String STARTUP = "startup";

    public static final String LOGS = "logs";

}

/*
 * Names the column keys of one job row. JOB_ID holds job_id, a different string from
 * CocadBodyName.JOB_ID (jobid), while PRICE and TITLE match CocadBodyName.PRICE and TITLE_JOB.
 */
package com.obvaren.gespage.impl.constant;

/**
 * Constants values for jobs list generation.
 *
 */
public class ConstantColumnForJobRow {

    // -------------------------------------------------------------------------
    // Constants values
    // -------------------------------------------------------------------------

    // Columns rows names
    public static final String JOB_ID = "job_id";

    public static final String TITLE = "title";

    public static final String PAGE = "page";

    public static final String DATE = "date";

    public static final String PRICE = "price";

    public static final String ACC_CODE = "acc_code";

    public static final String DESCR = "descr";
}

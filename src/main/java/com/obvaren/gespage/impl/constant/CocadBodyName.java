/*
 * Collects string keys as named constants, grouped under the section banners below, so code refers
 * to a key by name instead of repeating the literal. Several constants share a value: PRICE and
 * JOB_PRICE are both price, and JOB_ID and QUERY_JOBID are both jobid. A string-keyed map
 * therefore reaches the same entry through either constant, and two such constants cannot both be
 * case labels in one switch. Every field is a compile-time constant, so classes that read one get
 * the literal copied in when compiled and must be rebuilt when a value changes.
 */
package com.obvaren.gespage.impl.constant;

/**
 * Holds no state and no methods; fields are read statically as CocadBodyName.NAME.
 */
public class CocadBodyName {

    // -------------------------------------------------------------------------
    // Common
    // -------------------------------------------------------------------------

    public static final String USER_TOKEN = "user_token";

    /**
     * The value dev differs from its name and from CocadClientServicesName.CREDENTIALS, which is
     * dev_token, so the two never match each other.
     */
    public static final String DEVICE_TOKEN = "dev";


    public static final String PROPS = "props";
    // -------------------------------------------------------------------------
    // Constants - Authentication service
    // -------------------------------------------------------------------------

    public static final String USER_ID = "user_id";
    /**
     * Same value as QUERY_CARDID further down; either constant yields the key cardid.
     */
    public static final String CARDID = "cardid";

    // -------------------------------------------------------------------------
    // Constants - Joblist service
    // -------------------------------------------------------------------------

        public static final String JOBLIST = "joblist";
        /**
         * These three values add a suffix to joblist, the value of JOBLIST above, which also
         * equals CocadClientServicesName.JOBLIST.
         */
        public static final String JOBLIST_LOCAL = "joblist_local";
        public static final String JOBLIST_GLOBAL = "joblist_global";
        public static final String JOBLIST_LOGIN = "joblist_login";
        /**
         * Unlike the joblist keys above it, the value is the bare word number with no joblist
         * prefix.
         */
        public static final String JOBLIST_NUMBER = "number";

    // -------------------------------------------------------------------------
    // Common constants
    // -------------------------------------------------------------------------

    public static final String USER_EMAIL = "email";

    // CHECKSTYLE:OFF

    //Default locale
    public static final String LOCALE = "locale";
    //Code monetaire
    public static final String MONEY_CODE = "money_code";
    //Enum des copieurs
    public static final String COPIER_TYPE = "copier_type";
    //N° ANB
    public static final String ANB = "anb";
    // Flag pour les user en self pour savoir si le user a le droit d’utiliser le service copie
    public static final String AUTO_COPIER = "auto_copier";
    // Flag pour le user au droit auth pour savoir s’il peut accéder au panel admin du copieur
    public static final String AUTHENT_COPIER = "authent_copier";
    // Nom d'affichage
    public static final String DISPLAY_NAME = "display_name";
    // Flag pour l'impression automatique
    public static final String AUTO_PRINT = "auto_print";
    public static final String AUTO_EJECT = "auto_eject";
    // Flag renseignant si le device a besoin d'un reboot
    public static final String REBOOT = "reboot";
    public static final String BEEP = "beep";
    // Liste des types de login
    public static final String LOGIN_TYPES = "login_types";
    /**
     * The value keeps an upper-case M, unlike the lower-case values around it; Java string
     * equality is case sensitive, so has_more would not match it.
     */
    public static final String HAS_MORE = "has_More";

    // -------------------------------------------------------------------------
    // JOBLIST constants
    // -------------------------------------------------------------------------

    public static final String PUSH_DELAY = "push_delay";
    public static final String TIME = "time";
    // -------------------------------------------------------------------------
    // GENERATE_ACCOUNTING_CODES constants
    // -------------------------------------------------------------------------

    public static final String ACC_SUBCODE = "acc_subcode";
    public static final String ACC_NUMBER = "acc_number";
    public static final String PAGES_COL = "pages_col";
    public static final String PAGES_NB = "pages_nb";

    // -------------------------------------------------------------------------
    // printer_add/update constants
    // -------------------------------------------------------------------------

    public static final String DELAY_STATUS = "delay_status";
    public static final String DELAY_REBOOT = "delay_reboot";
    public static final String RET_CODE = "ret_code";
    public static final String ERR_DETAILS = "err_details";
    public static final String PROFILE = "profile";
    /**
     * Hyphenated rather than underscored, and equal to DevParamName.POLLING_TIMEOUT, so both
     * constants name the same key.
     */
    public static final String POLLING_TIMEOUT = "polling-timeout";

    public static final String COPIER_IP = "copier_ip";
    //Platform services constants

    public static final String RESPONSE_STATUS = "status";
    public static final String VERSION = "version";

    // -------------------------------------------------------------------------
    // STATUS service constants
    // -------------------------------------------------------------------------

    //Cle pour recuperer l’association actuel de la device
    public static final String SELF_ASSOCIATION = "self_association";
    public static final String DOC_NAME = "doc_name";

    // Struct de docs pour les docs en cours d’impression
    public static final String JOB_PENDING = "job_pending";
    // Struct de docs pour les docs en cours de rendu
    public static final String JOB_RELEASED = "job_released";

    // Args constants
    // -------------------------------------------------------------------------

    // Args for jobs list
    public static final String DOC_PAGES = "doc_pages";
    /**
     * Equals ConstantColumnForJobRow.TITLE; the field names differ but the string is the same
     * title.
     */
    public static final String TITLE_JOB = "title";
    /**
     * Same value as QUERY_USER_CREDIT below.
     */
    public static final String USER_CREDIT = "user_credit";

    // -------------------------------------------------------------------------
    // ACC_CODES constants
    // -------------------------------------------------------------------------

    public static final String JOB_PENDING_TOTAL_USERS_PRICE = "job_pending_price";
    /**
     * The _U keys are the two base values with _u appended, e.g. job_pending_price becomes
     * job_pending_price_u; JOB_PENDING_TOTAL_PRICES is job_prices, with neither pending nor total
     * in it.
     */
    public static final String JOB_PENDING_TOTAL_USERS_PRICE_U = "job_pending_price_u";
    public static final String JOB_PENDING_TOTAL_PRICES = "job_prices";
    public static final String JOB_PENDING_TOTAL_PRICES_U = "job_prices_u";

    // -------------------------------------------------------------------------
    // Constants - Advanced joblist service
    // -------------------------------------------------------------------------
    public static final String LIMITED = "limited";

    public static final String N_TOTAL = "n_total";
    public static final String N_CURRENT = "n_current";

    /**
     * print_options and QUERY_OPTIONS (options) are separate keys; only exact strings match.
     */
    public static final String PRINT_OPTIONS = "print_options";

    /**
     * Version of device specialized parameters viewsets
     */
    public static final String DEV_PARAMS_VS = "dev_params_vs";

    /**
     * Version of server specialized parameters viewsets
     */
    public static final String SRV_PARAMS_VS = "srv_params_vs";

    // -------------------------------------------------------------------------
    // Application events - Names
    // -------------------------------------------------------------------------

    public static final String QUERY_EVENT_ID = "event_id";

    /**
     * Paired with QUERY_EVENT_ID above; the two values share the event_ prefix.
     */
    public static final String QUERY_EVENT_DATA = "event_data";

    // -------------------------------------------------------------------------
    // Query - Application events - Names
    // -------------------------------------------------------------------------

    public static final String QUERY_OPTIONS = "options";

    /**
     * Same value as PRICE and ConstantColumnForJobRow.PRICE, so all three resolve to one key.
     */
    public static final String JOB_PRICE = "price";

    public static final String PRICE_SCALE = "price_scale";

    public static final String QUERY_CARD_DEBIT = "card_debit";

    public static final String QUERY_ACCOUNT_DEBIT = "account_debit";

    public static final String PRICE = "price";

    /**
     * Differs from PRICE only by the trailing s, so prices and price are distinct keys.
     */
    public static final String PRICES = "prices";

    /**
     * The value puts its words in the opposite order to the name: nb_copy, not copy_nb.
     */
    public static final String COPY_NB = "nb_copy";

    public static final String DUPLEX = "duplex";

    public static final String QUERY_LOG = "log";

    public static final String QUERY_NB = "nb";

    public static final String QUERY_ADD_CREDIT = "add_credit";

    public static final String QUERY_MERGE = "merge";

    public static final String QUERY_USERNAME = "username";

    public static final String QUERY_PASSWORD = "password";

    /**
     * Same value as DISPLAY_NAME in the common constants above.
     */
    public static final String QUERY_DISPLAY_NAME = "display_name";

    /**
     * Same value as USER_EMAIL above.
     */
    public static final String QUERY_EMAIL = "email";

    public static final String QUERY_COMMENT = "comment";

    /**
     * Same value as JOB_ID near the end; QUERY_JOBIDS below differs by a trailing s.
     */
    public static final String QUERY_JOBID = "jobid";

    public static final String QUERY_JOBIDS = "jobids";

    public static final String QUERY_OFFSET = "offset";

    public static final String QUERY_LIMIT = "limit";


    /**
     * The value is the short form desc, not the full word description.
     */
    public static final String QUERY_DESCRIPTION = "desc";

    public static final String QUERY_ACC = "acc";

    /**
     * Same value as ANB above.
     */
    public static final String QUERY_ANB = "anb";


    public static final String QUERY_PGSTART = "pgstart";

    public static final String QUERY_PGEND = "pgend";


    public static final String QUERY_CARDID = "cardid";


    public static final String QUERY_DUP = "dup";

    /**
     * The credential keys are the bare words id and secret, with no prefix to set them apart from
     * other keys.
     */
    public static final String QUERY_CREDENTIALS_ID = "id";

    public static final String QUERY_CREDENTIALS_SECRET = "secret";

    public static final String QUERY_USER_CREDIT = "user_credit";

    public static final String QUERY_BW = "bw";

    public static final String QUERY_COUNTERS = "counters";

    /**
     * Same status value as RESPONSE_STATUS and CocadClientServicesName.STATUS.
     */
    public static final String QUERY_STATUS = "status";

    /**
     * Singular login_type, distinct from the plural LOGIN_TYPES key login_types.
     */
    public static final String QUERY_LOGIN_TYPE = "login_type";

    public static final String QUERY_MODE = "mode";

    public static final String QUERY_LOGIN = "login";

    /**
     * Camel-case value, unlike the underscore-separated keys elsewhere in this class; the exact
     * spelling is what matches.
     */
    public static final String ALTERNATIVE_KBD_LOGIN = "alternativeKbdLogin";

    /**
     * ConstantColumnForJobRow.JOB_ID is job_id with an underscore, a different string from this
     * jobid.
     */
    public static final String JOB_ID = "jobid";

    public static final String ENV_IMPACT_DIOX = "env_impact_diox";

    public static final String ENV_IMPACT_WATER = "env_impact_water";

    public static final String ENV_IMPACT_ENERGY = "env_impact_energy";

    public static final String ACC_LAST = "acc_last";

    /**
     * Same value as CocadClientServicesName.ACC_CODES, the acc_codes action.
     */
    public static final String ACC_CODES = "acc_codes";

    public static final String ACC_ACTIVE = "acc_active";

    public static final String ACC_PRINT = "acc_print";

}

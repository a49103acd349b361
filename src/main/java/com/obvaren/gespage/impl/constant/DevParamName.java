/*
 * Gives each parameter key one named constant, so callers share a single spelling; every value is
 * a compile-time constant, copied into callers when they are compiled.
 */
package com.obvaren.gespage.impl.constant;

public class DevParamName {
    /**
     * The only hyphenated value here, equal to CocadBodyName.POLLING_TIMEOUT, so both name the
     * same key.
     */
    public static final String POLLING_TIMEOUT = "polling-timeout";
    public static final String CONF_SHOW_PRINT_SETTINGS = "conf_show_print_settings";
    /**
     * The field names say SETTINGS but the values say setting, here and in
     * CONF_SHOW_DUPLEX_SETTINGS_OPTION; the value is what any string comparison sees.
     */
    public static final String CONF_SHOW_COPY_SETTINGS_OPTION = "conf_show_copy_setting_option";
    public static final String CONF_SHOW_DUPLEX_SETTINGS_OPTION = "conf_show_duplex_setting_option";
    public static final String CONF_INK_SETTING_OPTION = "conf_ink_setting_option";
    public static final String CONF_SHOW_COLOR_SETTING_OPTION = "conf_show_color_setting_option";
    public static final String CONF_PAGE_BY_SHEET_SETTING_OPTION = "conf_page_by_sheet_setting_option";
    public static final String CUSTOM_LOGIN_PROMPT = "custom_login_prompt";
    public static final String DEBUG_MODE = "debug_mode";
    public static final String FILTER_IP_ENABLE = "filter_ip_enable";
    public static final String FIRMWARE_SERVLET_AUTOUPDATE_FILENAME = "firmware_servlet_autoupdate_filename";
    public static final String FIRMWARE_AUTOUPDATE_ENABLED = "firmware_autoupdate_enabled";
    public static final String FIRMWARE_AUTOUPDATE_FILENAME = "firmware_autoupdate_filename";
    public static final String AUTO_LOGOUT = "auto_logout";
    public static final String SSL_ACTIVATED = "ssl_activated";
    /**
     * These values are key names only; the constants themselves carry no password.
     */
    public static final String DEVICE_PASSWORD = "device_password";
    public static final String SDKJ_PRODUCT_ID = "sdkj_product_id";
    public static final String AAA_ACTIVATED = "aaa_activated";
    public static final String DEVICE_WIM_USERNAME = "device_wim_username";
    public static final String DEVICE_WIM_PASSWORD = "device_wim_password";
    public static final String SCREEN_TIMEOUT = "screen_timeout";
    public static final String DEVICE_FORCE_LOCALE = "device_force_locale";
    public static final String ACTIVATE_LOG = "activate_log";
    /**
     * CONF_PUBLIC_MODE and CONF_PUBLIC_USERNAME share the conf_public prefix in their values.
     */
    public static final String CONF_PUBLIC_MODE = "conf_public_mode";
    public static final String CONF_PUBLIC_USERNAME = "conf_public_username";
}

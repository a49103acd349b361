package com.obvaren.gespage.impl.data.params;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * contains all device parameters from web service XML
 * 
 */

public class DevParam {

	/**
	 * Simple class name used as the log tag, e.g. "com.obvaren.gespage.impl.data.params.DevParam"
	 * gives "DevParam". It follows the runtime class, so a subclass logs under its own name.
	 */
	private String className = this.getClass().getName()
			.substring(this.getClass().getName().lastIndexOf(".") + 1);
	
	/**
	 * true if AAA capabilities are activated
	 */
	private boolean aaaActivated=false;

	/**
	 * true if theses color print options are authorized
	 */
	private boolean allowColorPrintSettings = false;

	/**
	 * true if theses number print options are authorized
	 */
	private boolean allowCopyPrintSettings = false;

	/**
	 * true if theses duplex print options are authorized
	 */
	private boolean allowDuplexPrintSettings = false;

	/**
	 * true if printing options are authorized
	 * only valid if none of the others allowX display is true also
	 */
	private boolean allowPrintSettings = false;

	/**
	 * delay, in seconds, to activate the login screen when no activity
	 */
	private int autoLogoutTimeout = 180;

	/**
	 * number of seconds between 2 polling iterations
	 */
	private int delayStatus = 180;

	/**
	 * dev conf version
	 */
	private String dev_params_vs = "";
	/**
	 * device params as key/value pairs
	 */
	private Map devParams = new HashMap();

	/**
	 * list of generic NFCs (sdkjs product id) delivered by the WS device, if NFCs are handled
	 */
	private LinkedList<String> sdkjList = new LinkedList<String>();

	/**
	 * flag to handle local device firmware autoupdate
	 */
	private boolean firmwareAutoupdateEnabled = false;

	/**
	 * target filename, stored in the device memory, for firmware autoupdate
	 */
	private String firmwareAutoupdateFilename = "";

	/**
	 * target filename, stored in the servlet parent directory, for servlet autoupdate
	 */
	private String firmwareServletAutoupdateFilename = "";

	/**
	 * is public mode activated
	 */
	private boolean publicMode;

	/**
	 * public mode user's name
	 */
	private String publicName = "public";

	/**
	 * delay of if no action, in seconds, to switch the screenSaver on
	 */
	private int screenTimeout = 30;

	/**
	 * custom login prompt slot
	 * means if defined in device_params => content is used by device
	 */
	private String customLoginPrompt;
	
	/**
	 * locale forced in the device?
	 */
	private boolean forcedLocale = false;
	
	public boolean isAaaActivated() {
		return aaaActivated;
	}

	public void setAaaActivated(boolean aaaActivated) {
		this.aaaActivated = aaaActivated;
	}

	public boolean isAllowColorPrintSettings() {
		return allowColorPrintSettings;
	}

	public void setAllowColorPrintSettings(boolean allowColorPrintSettings) {
		this.allowColorPrintSettings = allowColorPrintSettings;
	}

	public boolean isAllowCopyPrintSettings() {
		return allowCopyPrintSettings;
	}

	public void setAllowCopyPrintSettings(boolean allowCopyPrintSettings) {
		this.allowCopyPrintSettings = allowCopyPrintSettings;
	}

	public boolean isAllowDuplexPrintSettings() {
		return allowDuplexPrintSettings;
	}

	public void setAllowDuplexPrintSettings(boolean allowDuplexPrintSettings) {
		this.allowDuplexPrintSettings = allowDuplexPrintSettings;
	}

	public boolean isAllowPrintSettings() {
		// The general flag reads true whenever any of the color, copy or duplex flags is true, so
		// setAllowPrintSettings(false) alone does not make this return false.
		return allowPrintSettings || allowColorPrintSettings || allowCopyPrintSettings || allowDuplexPrintSettings;
	}

	public void setAllowPrintSettings(boolean allowPrintSettings) {
		this.allowPrintSettings = allowPrintSettings;
	}

	public int getAutoLogoutTimeout() {
		return autoLogoutTimeout;
	}

	public void setAutoLogoutTimeout(int autoLogoutTimeout) {
		this.autoLogoutTimeout = autoLogoutTimeout;
	}

	public int getDelayStatus() {
		return delayStatus;
	}

	public void setDelayStatus(int delayStatus) {
		this.delayStatus = delayStatus;
	}

	/**
	 * getter for all device parameters as key/value pairs
	 * @return Map
	 */
	public Map getDevParams() {
		return devParams;
	}


	public String getDev_params_vs() {
		return dev_params_vs;
	}

	public void setDev_params_vs(String dev_params_vs) {
		this.dev_params_vs = dev_params_vs;
	}

	public LinkedList<String> getSdkjList() {
		return sdkjList;
	}

	public void setSdkjList(LinkedList<String> sdkjList) {
		this.sdkjList = sdkjList;
	}
	
	public boolean isFirmwareAutoupdateEnabled() {
		return firmwareAutoupdateEnabled;
	}

	public void setFirmwareAutoupdateEnabled(boolean firmwareAutoupdateEnabled) {
		this.firmwareAutoupdateEnabled = firmwareAutoupdateEnabled;
	}

	public String getFirmwareAutoupdateFilename() {
		return firmwareAutoupdateFilename;
	}

	public void setFirmwareAutoupdateFilename(String firmwareAutoupdateFilename) {
		this.firmwareAutoupdateFilename = firmwareAutoupdateFilename;
	}
	
	public String getFirmwareServletAutoupdateFilename() {
		return firmwareServletAutoupdateFilename;
	}

	public void setFirmwareServletAutoupdateFilename(
			String firmwareServletAutoupdateFilename) {
		this.firmwareServletAutoupdateFilename = firmwareServletAutoupdateFilename;
	}

	public boolean isPublicMode() {
		return publicMode;
	}

	public void setPublicMode(boolean publicMode) {
		this.publicMode = publicMode;
	}

	public String getPublicName() {
		return publicName;
	}

	public void setPublicName(String publicName) {
		this.publicName = publicName;
	}

	public int getScreenTimeout() {
		return screenTimeout;
	}

	public void setScreenTimeout(int screenTimeout) {
		this.screenTimeout = screenTimeout;
	}
	
	public String getCustomLoginPrompt() {
		return customLoginPrompt;
	}

	public void setCustomLoginPrompt(String customLoginPrompt) {
		this.customLoginPrompt = customLoginPrompt;
	}

	public boolean isForcedLocale() {
		return forcedLocale;
	}

	public void setForcedLocale(boolean forcedLocale) {
		this.forcedLocale = forcedLocale;
	}

	/**
	 * clear all device params data when login context is cleaned
	 */
	public void clean(){
		// Resets fields to their declared defaults, except that customLoginPrompt becomes empty
		// rather than null.
		Logs.info(className, "clean", "<--------- cleaning dev params ---------");
		aaaActivated=false;
		allowColorPrintSettings = false;
		allowCopyPrintSettings = false;
		allowDuplexPrintSettings = false;
		allowPrintSettings = false;
		autoLogoutTimeout = 180;
		delayStatus = 180;
		dev_params_vs = "";
		// The map is replaced, not cleared, so a map obtained earlier from getDevParams keeps its
		// old entries.
		devParams = new HashMap();
		firmwareAutoupdateEnabled = false;
		firmwareAutoupdateFilename = "";
		firmwareServletAutoupdateFilename = "";
		publicName = "public";
		screenTimeout = 30;
		customLoginPrompt = "";
		forcedLocale = false;
		publicMode = false;
		// The list is cleared in place, so any reference obtained from getSdkjList or passed to
		// setSdkjList is emptied too.
		sdkjList.clear();
	}

	/**
	 * get a device params by its key
	 * may return null
	 */
	public String getDevParamByKey(String key) {
		// Returns the stored value as a string, or null when the key was never added. Only names
		// put in the map by parseDevProps or addDevParam are found here.
		if(devParams.containsKey(key))
			return devParams.get(key).toString();
		return null;
	}
	
	/**
	 * add a device param
	 * 
	 * @param key	key of current device param
	 * @param value	content of current device param
	 */
	public void addDevParam(String key, String value){
		// A null key is ignored, and an existing key is overwritten.
		if(devParams!=null && key!=null)
			devParams.put(key, value);
	}

	/**
	 * 
	 * @param props
	 *            properties listed in the web service answer
	 */
	public void parseDevProps(String props) {

		DataAccessCenter.getInstance().getDeviceParams();

		// Null or empty input leaves every field and the map as they were.
		if (props != null && !"".equals(props)) {
			// split all the string lines
			String[] lines = UtilsString.split(
					UtilsString.replace(
					        UtilsString.replace(
					                UtilsString.replace(
					                        UtilsString.replace(
					                                UtilsString.replace(
					                                        UtilsString.replace(props, "item", ""), "[", ""),
					                                "]", ""),
					                        "{", ""), "}", ""), "=", ""),
					",");
			String propsName = "";
			String propsValue = "";
			// Markers are stripped and the rest is split on commas, so names and values alternate.
			// For example, "{item=[auto_logout, 60], item=[debug_mode, true]}" gives
			// "auto_logout", " 60", "debug_mode", " true". Any "item", bracket, brace or "="
			// inside a name or value is dropped, and a comma inside one shifts the pairing.
			for (int i = 0; i < lines.length; i += 2) {

				try {
				// All spaces are removed, not only the one left after each comma, so a value "a b"
				// is read as "ab".
				propsName = lines[i].replace(" ", "");
				propsValue = lines[i + 1].replace(" ", "");

				Logs
						.debug(className, "parseDevProps", "propsNameWhitoutSpace ="
								+ propsName + ", propsValueWithoutSpace ="
								+ propsValue);

				// Unknown names are skipped. Two pairs of names write the same field:
				// conf_show_color_setting_option and conf_ink_setting_option for color, and
				// conf_show_duplex_setting_option and conf_page_by_sheet_setting_option for
				// duplex. In each pair, whichever comes later in props wins.
					// debug_mode
					if ("debug_mode".equals(propsName)) {
						// Changes the shared Logs setting immediately, while later pairs are still
						// being parsed.
						Logs.setDebugMode(UtilsString.isTrue(propsValue));
						addDevParam("debug_mode", propsValue);
					}
					// activate_log
					else if ("activate_log".equals(propsName)) {
						Logs.setNetworkLog(UtilsString.isTrue(propsValue));
						addDevParam("activate_log", propsValue);
					}
					// filter_ip_enable
					else if ("filter_ip_enable".equals(propsName)) {
						addDevParam("filter_ip_enable", propsValue);
					}
					// auto_logout
					else if ("auto_logout".equals(propsName)) {
						try {
							// Zero and negative numbers are kept as given. Text that is not an
							// int, including numbers beyond int range, falls back to 180 below.
							this.autoLogoutTimeout = Integer
									.parseInt(propsValue);
							addDevParam("auto_logout", propsValue);
						} catch (Exception e) {
							Logs.error(className, "parseDevProps",
									"NumberFormatException: " + e.getMessage());
							// The fallback is also stored in the map, so the map and the field
							// agree: "abc" gives 180 and "180".
							autoLogoutTimeout = 180;
							addDevParam("auto_logout", "180");
						}
					}
					// screen_timeout
					else if ("screen_timeout".equals(propsName)) {
						try {
							this.screenTimeout = Integer
									.parseInt(propsValue);
							addDevParam("screen_timeout", propsValue);
						} catch (Exception e) {
							Logs.error(className, "parseDevProps",
									"NumberFormatException: " + e.getMessage());
							// Same fallback rule as auto_logout, with 30 seconds.
							screenTimeout = 30;
							addDevParam("screen_timeout", "30");
						}
					}
					// sdkj_product_id
					else if ("sdkj_product_id".equals(propsName)) {
						// Reads the raw value, trimmed, so that spaces inside product ids are kept.
						// The space-stripped value was only used for logging.
						propsValue = lines[i + 1].trim();
						if (!"".equals(propsValue)) {
							// Ids are appended, never replaced. "A;B" adds two entries, and
							// parsing again without clean adds duplicates.
							if (propsValue.indexOf(";") == -1) {
								sdkjList.add(propsValue);
							} else {
								String[] pidList = propsValue.split(";");
								for (int j = 0; j < pidList.length; j++) {
									sdkjList.add(pidList[j]);
								}
							}
						}
					}
					// firmware_autoupdate_enabled
					else if ("firmware_autoupdate_enabled".equals(propsName))
						firmwareAutoupdateEnabled = UtilsString
								.isTrue(propsValue);
					// firmware_servlet_autoupdate_filename
					else if ("firmware_servlet_autoupdate_filename"
							.equals(propsName))
						firmwareServletAutoupdateFilename = propsValue;
					// firmware_autoupdate_filename
					else if ("firmware_autoupdate_filename".equals(propsName))
						firmwareAutoupdateFilename = propsValue;
					// polling-timeout
					else if ("polling-timeout".equals(propsName)) {
						try {
							// Unlike auto_logout, this value is never stored in the map, so
							// getDevParamByKey("polling-timeout") returns null.
							this.delayStatus = Integer.parseInt(propsValue);
						} catch (Exception e) {
							Logs.error(className, "parseDevProps",
									"NumberFormatException: " + e.getMessage());
							delayStatus = 180;
						}
					}
					// conf_show_print_settings
					else if ("conf_show_print_settings".equals(propsName))
						allowPrintSettings = UtilsString
								.isTrue(propsValue);
					// conf_show_color_setting_option
					else if ("conf_show_color_setting_option"
							.equals(propsName))
						allowColorPrintSettings = UtilsString
								.isTrue(propsValue);
					// conf_ink_setting_option
					else if ("conf_ink_setting_option".equals(propsName))
						allowColorPrintSettings = UtilsString
								.isActive(propsValue);
					// conf_show_copy_setting_option
					else if ("conf_show_copy_setting_option"
							.equals(propsName))
						allowCopyPrintSettings = UtilsString
								.isTrue(propsValue);
					// conf_show_duplex_setting_option
					else if ("conf_show_duplex_setting_option"
							.equals(propsName))
						allowDuplexPrintSettings = UtilsString
								.isTrue(propsValue);
					// conf_page_by_sheet_setting_option
					else if ("conf_page_by_sheet_setting_option"
							.equals(propsName))
						allowDuplexPrintSettings = UtilsString
								.isActive(propsValue);
					// conf_public_mode
					else if ("conf_public_mode".equals(propsName))
						publicMode = UtilsString.isTrue(propsValue);
					// conf_public_username
					else if ("conf_public_username".equals(propsName))
						publicName = propsValue;
					// aaa_activated
					else if ("aaa_activated".equals(propsName)) {
						aaaActivated=UtilsString.isTrue(propsValue);
						// Stores the normalized "true" or "false" instead of the raw value, so map
						// readers see one spelling.
						addDevParam("aaa_activated", aaaActivated?"true":"false");
					}
					// custom_login_prompt
					else if ("custom_login_prompt".equals(propsName)){
						// The raw value keeps the inner spaces of the prompt text, including the
						// space left after the preceding comma.
						customLoginPrompt=lines[i+1];
					}
					// device_force_locale
					else if ("device_force_locale".equals(propsName)){
						setForcedLocale(UtilsString.isTrue(propsValue));
					} 					
				} catch (ArrayIndexOutOfBoundsException ae) {
					// A bad pair is logged and parsing continues with the next one.
					Logs.error(className, "parseDevProps", "error in get params."+ae.getMessage());
				}
			}
		}
	}
}

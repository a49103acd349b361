package com.obvaren.gespage.impl.data.params;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.tools.UtilsString;

/**
 * 
 * contains all server parameters from web service XML
 *
 */

public class SrvParam {

	/**
	 * is authentication required for the copier
	 */
	private boolean authentCopier = true;
	/**
	 * automatic print feature activated?
	 */
	private boolean autoPrint = false;
	/**
	 * symbolic type name of the copier
	 */
	private String copierType;
	/**
	 * authorized to continue login operation with card ?
	 */
	private boolean handledCard=false;
	/**
	 * are keypad code authorized ?
	 */
	private boolean handledKeypad=false;
	/**
	 * code to represent package currency name
	 */
	private String moneyCode = "";
	/**
	 * ratio between service currency and device currency
	 */
	private float priceScale = 1f;
	/**
	 * should use alternative keds on virtual keboards ?
	 */
	private boolean alternativeKbdLogin=false;
	/**
	 * self association setting
	 */
	private String selfAssociation="";
	/**
	 * server conf version
	 */
	private String srv_params_vs = "";
	/**
	 * login type entry handling card login
	 */
	private String typeCard = "";
	/**
	 * login type entry handling keypad login
	 */
	private String typeKeypad = "";
	private String locale ="";
	
	/**
	 * Simple class name used as the log tag, e.g. "SrvParam".
	 */
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	
	public boolean isAuthentCopier() {
		return authentCopier;
	}

	public void setAuthentCopier(boolean authentCopier) {
		this.authentCopier = authentCopier;
	}

	public boolean isAutoPrint() {
		return autoPrint;
	}

	public void setAutoPrint(boolean autoPrint) {
		this.autoPrint = autoPrint;
	}

	public String getCopierType() {
		return copierType;
	}

	public void setCopierType(String copierType) {
		this.copierType = copierType;
	}

	public boolean isHandledCard() {
		return handledCard;
	}

	public void setHandledCard(boolean handledCard) {
		this.handledCard = handledCard;
	}

	public boolean isHandledKeypad() {
		return handledKeypad;
	}

	public void setHandledKeypad(boolean handledKeypad) {
		this.handledKeypad = handledKeypad;
	}
	
	public String getMoneyCode() {
		return moneyCode;
	}

	public void setMoneyCode(String moneyCode) {
		this.moneyCode = moneyCode;
	}

	public float getPriceScale() {
		return priceScale;
	}

	public void setPriceScale(float priceScale) {
		// Only NaN falls back to 1. Zero, negative and infinite scales are stored as given.
		if (Float.isNaN(priceScale))
			this.priceScale = 1f;
		else
			this.priceScale = priceScale;
	}

	public boolean isAlternativeKbdLogin() {
		return alternativeKbdLogin;
	}

	public void setAlternativeKbdLogin(boolean alternativeKbdLogin) {
		this.alternativeKbdLogin = alternativeKbdLogin;
	}

	public String getSelfAssociation() {
		return selfAssociation;
	}

	public void setSelfAssociation(String selfAssociation) {
		this.selfAssociation = selfAssociation;
	}

	public String getSrv_params_vs() {
		return srv_params_vs;
	}

	public void setSrv_params_vs(String srv_params_vs) {
		this.srv_params_vs = srv_params_vs;
	}

	public String getTypeCard() {
		return typeCard;
	}

	public void setTypeCard(String typeCard) {
		this.typeCard = typeCard;
	}

	public String getTypeKeypad() {
		return typeKeypad;
	}

	public void setTypeKeypad(String typeKeypad) {
		this.typeKeypad = typeKeypad;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	/**
	 * clear all server params data when login context is cleaned
	 */
	public void clean(){
		Logs.info(className, "clean", "<--------- cleaning srv params ---------");
		// Restores the declared defaults. handleLoginTypes only ever sets the handled flags to
		// true, so this reset is what clears them between logins.
		authentCopier = true;
		autoPrint = false;
		handledCard=false;
		handledKeypad=false;
		moneyCode = "";
		priceScale = 1f;
		alternativeKbdLogin=false;
		selfAssociation="";
		srv_params_vs = "";
		typeCard = "";
		typeKeypad = "";
		locale ="";
	}
	
	/**
	 * number of decimal to use for wallet use, depending on all prices scale
	 */
	public int getNumberOfDecimal(){
		// A scale of exactly 1 gives one decimal. Otherwise the count is the number of digits of
		// the integer part minus one, with a minimum of 1. For example, 100 gives 2, 1000 gives 3,
		// and 10 and 0.01 give 1. A scale of 99.9 is truncated to 99 and gives 1.
		if(priceScale==1){
			return 1;
		}
		int power=String.valueOf((int)priceScale).length()-1;
		if(power<1)
			return 1;
		return power;
	}

	/**
	 * initialise handleCard and handleKeypad type with the values passed
	 * 
	 * @param loginType			"[softkey,card,keypad]"
	 */
	public void handleLoginTypes(String loginType) {

		// Null leaves both types and both flags unchanged.
		if (loginType != null) {
			// remove spaces and braquets
			loginType = UtilsString.replace(loginType, " ", "");
			loginType = UtilsString.replace(loginType, "[", "");
			// "[softkey, card, keypad]" becomes "softkey,card,keypad" before splitting.
			loginType = UtilsString.replace(loginType, "]", "");

			// split all elements
			String[] types =UtilsString.split(loginType, ",");

			for (int i = 0; i < types.length; i++) {
				Logs.info(className, "handleLoginTypes",
						"getLoginTypes => types[i]: " + types[i]);

				// Matching is by substring and keypad is tested first, so an entry containing both
				// words counts only as keypad. Entries matching neither, such as softkey, are
				// ignored. The last match of each kind sets its type.
				if (types[i].indexOf("keypad") != -1) {
					handledKeypad = true;
					typeKeypad = types[i];
				}
				else if (types[i].indexOf("card") != -1) {
					handledCard = true;
					typeCard = types[i];
				}
			}
		}

	}

}

/*
 * Holds the signed-in user's session state: identity and credentials, user and account credit,
 * account flags, connection state and per-function access rights. clean returns all of it to the
 * start values for the next user. One instance lives in DataAccessCenter. The float credit setters
 * round using the server's decimal setting, read from that same singleton. The string setters
 * parse without rounding and map null to zero, and the access setters log every change.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.tools.UtilsMaths;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;

public class GpUser {
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Strings start empty rather than null, and clean sets them back to empty, so getters return
     * non-null unless a caller stores null.
     */
    private String reqId = "";
    // user email
    private String email = "";
    // user username
    private String username = "";
    // user password
    private String password = "";
    // user token
    private String userToken = "";
    // user displayname
    private String displayName = "";
    // card ID of the user
    private String cardID = "";
    // PIN of the user
    private String pin = "";
    // last account info
    private String accLast = "";

    /**
     * Access rights default to allowed and are set back to allowed by clean; any limit comes only
     * from later setter calls.
     */
    private boolean accessFax = true;
    private boolean accessScan = true;
    private boolean accessCopy = true;
    private boolean accessCopyColor = true;

    // whether the user made a copy
    private boolean hadCopy = false;

    // scanProperty
    /**
     * le compte est actif
     * */
    private boolean isAccActive = false;
    /**
     * Account is print
     * */
    private boolean isAccPrint = false;
    /**
     * Account has sub code ?
     * */
    private boolean hasSubCode = false;

    // credit information
    private float userCredit;
    /**
     * Like userCredit, starts at the float default 0. It then holds either a value rounded by the
     * float setter or text parsed by the string setter.
     */
    private float accCredit;

    /**
     * A new session starts limited and not connected; clean restores exactly these values.
     */
    private boolean limited = true;
    private boolean connected = false;
    // Connection is perform BY CARD
    private boolean connectingByCard = false;

    /**
     * clean replaces this with a fresh object instead of clearing it, so references fetched
     * earlier keep the old permissions.
     */
    private MfpFunctionPermissions mfpFunctionPermissions = new MfpFunctionPermissions();

    public GpUser(){
        super();
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getCardID() {
        return cardID;
    }

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public float getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(float userCredit) {
        // Rounds by passing the value and SrvParam's decimal count to
        // UtilsMaths.toFixedStringFloat, then parsing the returned string back. This reads the
        // DataAccessCenter singleton, so SrvParam must be set before credit is stored.
        this.userCredit = Float.parseFloat(UtilsMaths.toFixedStringFloat(userCredit,DataAccessCenter.getInstance().getSrvParam().getNumberOfDecimal()));
    }
    /**
     * No rounding here: null gives 0, and any other text goes through Float.parseFloat. That call
     * throws NumberFormatException for text that is not a number, e.g. "abc".
     */
    public void setUserCredit(String userCredit){
        if (userCredit != null)
            this.userCredit = Float.parseFloat(userCredit);
        else
            this.userCredit = 0F;
    }

    public float getAccCredit() {
        return accCredit;
    }

    public void setAccCredit(float accCredit) {
        this.accCredit = Float.parseFloat(UtilsMaths.toFixedStringFloat(accCredit,DataAccessCenter.getInstance().getSrvParam().getNumberOfDecimal()));
    }
    /**
     * Same rules as the string userCredit setter: null gives 0, and other text is parsed as is,
     * without rounding.
     */
    public void setAccCredit(String accCredit){
        if (accCredit != null)
            this.accCredit = Float.parseFloat(accCredit);
        else
            this.accCredit = 0F;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isConnectingByCard() {
        return connectingByCard;
    }

    public void setConnectingByCard(boolean connectingByCard) {
        this.connectingByCard = connectingByCard;
    }

    public String getAccLast() {
        return accLast;
    }

    public void setAccLast(String accLast) {
        this.accLast = accLast;
    }

    public boolean isIsAccActive() {
        return isAccActive;
    }

    public void setIsAccActive(boolean isAccActive) {
        this.isAccActive = isAccActive;
    }

    public boolean isIsAccPrint() {
        return isAccPrint;
    }

    public void setIsAccPrint(boolean isAccPrint) {
        this.isAccPrint = isAccPrint;
    }

    public boolean isHadCopy() {
        return hadCopy;
    }

    public void setHadCopy(boolean hadCopy) {
        this.hadCopy = hadCopy;
    }

    public boolean isHasSubCode() {
        return hasSubCode;
    }

    public void setHasSubCode(boolean hasSubCode) {
        this.hasSubCode = hasSubCode;
    }

    public boolean isAccessFax() {
        return accessFax;
    }

    public void setAccessFax(boolean accessFax) {
        // Each access setter logs the new value before storing it, so permission changes can be
        // traced in the log.
        Logs.info(className,"setAccessFax","access fax: " + accessFax);
        this.accessFax = accessFax;
    }

    public boolean isAccessScan() {
        return accessScan;
    }

    public void setAccessScan(boolean accessScan) {
        Logs.info(className,"setAccessScan","access scan: " + accessScan);
        this.accessScan = accessScan;
    }

    public boolean isAccessCopy() {
        return accessCopy;
    }

    public void setAccessCopy(boolean accessCopy) {
        Logs.info(className,"setAccessCopy","access copy: " + accessCopy);
        this.accessCopy = accessCopy;
    }

    public boolean isAccessCopyColor() {
        return accessCopyColor;
    }

    public void setAccessCopyColor(boolean accessCopyColor) {
        Logs.info(className,"setAccessCopyColor","access copy color: " + accessCopyColor);
        this.accessCopyColor = accessCopyColor;
    }

    public MfpFunctionPermissions getMfpFunctionPermissions() {
        return mfpFunctionPermissions;
    }

    public void setMfpFunctionPermissions(MfpFunctionPermissions mfpFunctionPermissions) {
        this.mfpFunctionPermissions = mfpFunctionPermissions;
    }

    /**
     * Clears identity, credentials and token, and resets user and account credit, the flags and the
     * permissions for the next session.
     */
    public void clean(){
        Logs.info(className,"clean","------- cleaning User data -------");
        this.reqId = "";
        this.pin = "";
        this.email = "";
        this.cardID = "";
        this.username = "";
        this.password = "";
        this.userToken = "";
        this.displayName = "";
        this.accLast = "";

        // Credits are set to 0 directly, bypassing the rounding setters and their SrvParam lookup.
        this.userCredit = 0.0f;
        this.accCredit = 0.0f;
        this.hadCopy = false;

        // scan property
        this.isAccActive = false;
        this.isAccPrint = false;
        this.hasSubCode = false;

        // Connection flags return to their initializer values: limited, not connected and not
        // connecting by card.
        this.limited = true;
        this.connected = false;
        this.connectingByCard = false;

        // All four access rights go back to allowed here without going through the setters, so no
        // access log lines are written.
        this.accessScan = true;
        this.accessCopy = true;
        this.accessCopyColor = true;
        this.accessFax = true;
        this.mfpFunctionPermissions = new MfpFunctionPermissions();
    }

    /**
     * Log tag format; for example, clean gives GpUser[clean].
     */
    private String getTag(String functionName){
        return className + "[" + functionName + "]" ;
    }
}

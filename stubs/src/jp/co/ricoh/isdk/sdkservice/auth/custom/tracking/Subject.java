package jp.co.ricoh.isdk.sdkservice.auth.custom.tracking;

import java.io.Serializable;

/*
 * Stand-in for the printer SDK's tracking Subject: one user's permissions (black/full colour, large/small
 * size, copy and print) that the app hands to the device's tracking service. Called members only;
 * Serializable so a list of them travels in an intent extra.
 */
public class Subject implements Serializable {
    private String userId;
    private boolean copyBlackLarge;
    private boolean copyBlackSmall;
    private boolean copyFullColorLarge;
    private boolean copyFullColorSmall;
    private boolean prtBlackLarge;
    private boolean prtBlackSmall;
    private boolean prtFullColorLarge;
    private boolean prtFullColorSmall;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public boolean getCopyBlackLarge() { return copyBlackLarge; }
    public void setCopyBlackLarge(boolean value) { copyBlackLarge = value; }
    public boolean getCopyBlackSmall() { return copyBlackSmall; }
    public void setCopyBlackSmall(boolean value) { copyBlackSmall = value; }
    public boolean getCopyFullColorLarge() { return copyFullColorLarge; }
    public void setCopyFullColorLarge(boolean value) { copyFullColorLarge = value; }
    public boolean getCopyFullColorSmall() { return copyFullColorSmall; }
    public void setCopyFullColorSmall(boolean value) { copyFullColorSmall = value; }
    public boolean getPrtBlackLarge() { return prtBlackLarge; }
    public void setPrtBlackLarge(boolean value) { prtBlackLarge = value; }
    public boolean getPrtBlackSmall() { return prtBlackSmall; }
    public void setPrtBlackSmall(boolean value) { prtBlackSmall = value; }
    public boolean getPrtFullColorLarge() { return prtFullColorLarge; }
    public void setPrtFullColorLarge(boolean value) { prtFullColorLarge = value; }
    public boolean getPrtFullColorSmall() { return prtFullColorSmall; }
    public void setPrtFullColorSmall(boolean value) { prtFullColorSmall = value; }
}

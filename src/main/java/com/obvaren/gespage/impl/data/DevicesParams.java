/*
 * Mutable holder for device-level state shared through DataAccessCenter: terminal mode, firmware
 * version, current card, pause flag and device token. clean resets all of them except the terminal
 * mode.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.Logs.Logs;

public class DevicesParams {
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Terminal mode code. clean leaves it unchanged, so it survives DataAccessCenter.cleanAll.
     */
    private int eTerminalMode = 0;
    private String versionFirmware = "";
    /**
     * An empty string, not null, means no value, both at start and after clean.
     */
    private String currentConnectedCard = "";
    private boolean isDevicePaused=false;
    private String deviceToken = "";

    public DevicesParams(){
        super();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        // Every change is logged; the token itself is a credential and stays out of the log.
        Logs.info(className,"setDeviceToken","device token changed");
        this.deviceToken = deviceToken;
    }

    public String getCurrentConnectedCard() {
        return currentConnectedCard;
    }

    public void setCurrentConnectedCard(String currentConnectedCard) {
        this.currentConnectedCard = currentConnectedCard;
    }

    public int geteTerminalMode() {
        return eTerminalMode;
    }

    public void seteTerminalMode(int eTerminalMode) {
        this.eTerminalMode = eTerminalMode;
    }

    public boolean isIsDevicePaused() {
        return isDevicePaused;
    }

    public void setIsDevicePaused(boolean isDevicePaused) {
        this.isDevicePaused = isDevicePaused;
    }

    public String getVersionFirmware() {
        return versionFirmware;
    }

    public void setVersionFirmware(String versionFirmware) {
        this.versionFirmware = versionFirmware;
    }

    /**
     * Restores the initializer values for every field except eTerminalMode. The token is reset
     * directly rather than through setDeviceToken, so this change is not logged.
     */
    public void clean(){
        this.versionFirmware = "";
        this.currentConnectedCard = "";
        this.isDevicePaused = false;
        this.deviceToken = "";
    }
}

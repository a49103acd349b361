/*
 * A mutable bean filled one field at a time through setters. Each device function has its own enum
 * field, while colour modes and SDK/J applications are stored in maps. Any field that is never set
 * stays null. Because it is Serializable it can be written whole as an extra, so every enum and
 * HashMap stored in it has to stay serializable.
 */
package com.obvaren.gespage.impl.wrapper.auth.permission;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The device functions a signed-in user may use, handed to the device with the login logic's
 * answer. Nothing is granted until set.
 */
public class MfpFunctionPermissions implements Serializable {

    private CopierPermission copierPermission;
    private ScannerPermission scannerPermission;
    private FaxPermission faxPermission;
    private DocumentServerPermission docServerPermission;
    private PrinterPermission printerPermission;
    /**
     * Maps a String key to the grant given for that application.
     */
    private HashMap<String, SdkjApplicationPermission> sdkjAppPermissions;
    /**
     * A mode with no entry is neither granted nor refused, and get returns null for it, so readers
     * have to handle null as well as true and false.
     */
    private HashMap<CopierColorModePermission, Boolean> copierColorModePermission;
    private HashMap<PrinterColorModePermission, Boolean> printerColorModePermission;

    public CopierPermission getCopierPermission() {
        return copierPermission;
    }

    public void setCopierPermission(CopierPermission copierPermission) {
        this.copierPermission = copierPermission;
    }

    public void setScannerPermission(ScannerPermission scannerPermission) {
        this.scannerPermission = scannerPermission;
    }

    public void setFaxPermission(FaxPermission faxPermission) {
        this.faxPermission = faxPermission;
    }

    public void setDocServerPermission(DocumentServerPermission docServerPermission) {
        this.docServerPermission = docServerPermission;
    }

    public PrinterPermission getPrinterPermission() {
        return printerPermission;
    }

    public void setPrinterPermission(PrinterPermission printerPermission) {
        this.printerPermission = printerPermission;
    }

    public void setSdkjAppPermissions(HashMap<String, SdkjApplicationPermission> sdkjAppPermissions) {
        this.sdkjAppPermissions = sdkjAppPermissions;
    }

    public HashMap<CopierColorModePermission, Boolean> getCopierColorModePermission() {
        return copierColorModePermission;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes the caller makes to that map
     * show through here.
     */
    public void setCopierColorModePermission(HashMap<CopierColorModePermission, Boolean> copierColorModePermission) {
        this.copierColorModePermission = copierColorModePermission;
    }

    public void setPrinterColorModePermission(HashMap<PrinterColorModePermission, Boolean> printerColorModePermission) {
        this.printerColorModePermission = printerColorModePermission;
    }
}

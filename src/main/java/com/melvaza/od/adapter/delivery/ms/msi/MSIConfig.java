package com.melvaza.od.adapter.delivery.ms.msi;

import java.util.ArrayList;
import java.util.List;

/**
 * Reprsents each MSI package configuration.
 */

class MSIConfig {
    private String userGivenPkgName;
    private String pkgName;
    private String command;
    private String remoteTempDir;
    private String pkgAbsolutePath;
    private List reqdFilesList;
    private int msiexecTimeout;

    /**
     * Key names kept as constants so every user in this package spells them the same way.
     */
    static final String kMSIPkg = "package";
    static final String kUserGivenPkgName = "name";
    static final String kPackageFile = "packageFile";
    static final String kRemoteTempDir = "remoteTempDirectory";
    static final String kCommand = "command";
    static final String kMsiexecTimeout = "msiexecTimeout";
    static final String kPkgAbsolutePath = "pkgAbsolutePath";

    /**
     * Package name and absolute path stay null until their setters run; the required-files list
     * always starts empty.
     */
    public MSIConfig(String userGivenPkgName, String remoteTempDir, String command, int timeout) {
        this.userGivenPkgName = userGivenPkgName;
        this.remoteTempDir = remoteTempDir;
        this.command = command;
        this.msiexecTimeout = timeout;
        this.reqdFilesList = new ArrayList();        
    }

    /**
     * Return the MSI package name.
     *
     * @return the MSI package name
     */
    public String getMsiPackageName() {
        return this.pkgName;
    }

    /** Set the MSI package name 
     * @param pkgName 
     */
    public void setMsiPackageName(final String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * @return the remote temp directory
     */
    public String getRemoteTempDirectory() {
        return this.remoteTempDir;
    }

    /**
     * @return the MSI Executable command
     */
    public String getMsiexecCommand() {
        return this.command;
    }

    /**
     * @return the required files list
     */
    public List getRequiredFilesList() {
        // Returns the live list, not a copy, so callers add required files through it.
        return this.reqdFilesList;
    }

    /**
     * @return the timeout value for MSI installation
     */
    public int getMsiexecTimeOut() {
        return this.msiexecTimeout;
    }

    /**
     * set the MSI Package absolute path 
     * @param absPath
     */
    public void setMsiAbsolutePath(final String absPath) {
        this.pkgAbsolutePath = absPath;
    }

    /**
     * @return the MSI Package absolute path 
     */
    public String getMsiAbsolutePath() {
        return this.pkgAbsolutePath;
    }
}

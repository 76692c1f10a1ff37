/*
 * Value holder for the connection settings of one winhost. All values are fixed by the constructor
 * and exposed only through getters, with no setters.
 */
package com.melvaza.od.adapter.delivery.ms.msi;

/**
 * Represents each winhost configuration (the target host of MSI packages).
 */
class HostConfig {
    private String userDefinedName;
    private String hostName;
    private boolean useUserCredentials;
    private String userID;
    private String passwd;
    /**
     * Flags whether passwd holds an encoded form; this class does no decoding, so users of
     * getPasswd must check IsPasswordEncoded.
     */
    private boolean isPasswordEncoded;
    private String domainName;

    /**
     * Arguments are stored exactly as passed, with no null checks.
     */
    public HostConfig(String userDefinedName, String hostName, boolean useUserCredentials,
                      String userID, String passwd, boolean isPasswordEncoded, String domainName) {
        this.userDefinedName = userDefinedName;
        this.hostName = hostName;
        this.useUserCredentials = useUserCredentials;
        this.userID = userID;
        this.passwd = passwd;
        this.isPasswordEncoded = isPasswordEncoded;
        this.domainName = domainName;
    }

    public String getUserDefinedName() {
        return this.userDefinedName;
    }

    public String getHostName() {
        return this.hostName;
    }

    public boolean useUserCredentials() {
        return this.useUserCredentials;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getPasswd() {
        return this.passwd;
    }

    public boolean IsPasswordEncoded() {
        return this.isPasswordEncoded;
    }

    public String getDomainName() {
        return this.domainName;
    }
}

/*
 * Mutable holder for six session values (locale, application context, session string, server name,
 * cookie domain and cookie name), with one getter and setter pair each. No field is checked or
 * defaulted: every value starts null, and the setters store whatever they are given, including
 * null or empty strings.
 */
package com.melvaza.cssdk.opendeploy.waspgen;

/**
 * Holds session context values: locale, application context,
 * session string, server name and cookie settings.
 */
public class CSContext {

    /**
     * Fields are protected, so subclasses can read them directly without going through the
     * accessors.
     */
    protected String locale;
    protected String appContext;
    protected String sessionString;
    protected String serverName;
    protected String cookieDomain;
    protected String cookieName;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getAppContext() {
        return appContext;
    }

    public void setAppContext(String appContext) {
        this.appContext = appContext;
    }

    public String getSessionString() {
        return sessionString;
    }

    public void setSessionString(String sessionString) {
        this.sessionString = sessionString;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public void setCookieDomain(String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

    public String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

}

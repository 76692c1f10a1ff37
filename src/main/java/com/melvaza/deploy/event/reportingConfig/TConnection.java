/*
 * Holds one connection's settings for the deployment event-reporting configuration: credentials,
 * exception listener, client id, named properties and named sessions. Each string setter passes
 * its value through TEventReportingConfig.expandAttributes, so ${name} references are resolved
 * when the value is set, not when it is read. TEventReportingConfig.getEventReportingConfig reads
 * these values back to build the matching report100 connection.
 */
package com.melvaza.deploy.event.reportingConfig;

import com.melvaza.report100.config.TNamedObject;
import com.melvaza.report100.config.TProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TConnection extends TNamedObject
{
    // Instance Vars (persisted)
    private String  fUsername;
    private String  fPassword;
    private String  fExceptionListener;
    private String  fClientId;
    /**
     * Properties and sessions are keyed by their own names, so adding a second entry with a name
     * already present replaces the first one.
     */
    private Map     fProperties;
    private Map     fSessions;
    
    
    // Constructors
    public TConnection()
    {
        super();

        fProperties = new HashMap();
        fSessions = new HashMap();
    }
    
    public TConnection(String name)
    {
        super(name);

        fProperties = new HashMap();
        fSessions = new HashMap();
    }

    // Instance Methods    
    public String getUsername()
    {
        return fUsername;
    }

    public void setUsername(String username)
    {
        fUsername= TEventReportingConfig.expandAttributes(username);
    }

    public String getPassword()
    {
        return fPassword;
    }

    public void setPassword(String password)
    {
        fPassword= TEventReportingConfig.expandAttributes(password);
    }

    public String getExceptionListener()
    {
        return fExceptionListener;
    }

    public void setExceptionListener(String exceptionListener)
    {
        fExceptionListener= TEventReportingConfig.expandAttributes(exceptionListener);
    }

    public String getClientId()
    {
        return fClientId;
    }

    public void setClientId(String clientId)
    {
        fClientId= TEventReportingConfig.expandAttributes(clientId);
    }
    
    public Collection getProperties()
    {
        // Returns a live view of the map's values; its order is the HashMap's iteration order, not
        // the order of the addProperty calls.
        return fProperties.values();
    }

    public void addProperty(TProperty prop)
    {
        fProperties.put(prop.getName(), prop);
    }
    public TProperty getProperty(String name)
    {
        return (TProperty)fProperties.get(name);
    }

    public Collection getSessions()
    {
        // Same live view as getProperties; getEventReportingConfig walks it to rebuild each
        // session as a report100 session.
        return fSessions.values();
    }

    public void addSession(TSession session)
    {
        fSessions.put(session.getName(), session);
    }
    public TSession getSession(String name)
    {
        return (TSession)fSessions.get(name);
    }
}

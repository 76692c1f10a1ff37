/*
 * Describes a named connection factory owned by a JNDI context, with its lookup name, retry
 * settings and the connections made from it, stored by connection name. TJndiContext holds these,
 * and TEventReportingConfig walks them when it builds the report100 configuration.
 */
package com.melvaza.deploy.event.reportingConfig;

import com.melvaza.report100.config.TNamedObject;

import java.util.Collection;
import java.util.HashMap;

public class TConnectionFactory extends TNamedObject
{
    // Instance Vars (persisted)
    private String fFactoryName;
    private HashMap fConnections;
    private int fRetries;
    private int fWaitTime;
    
    // Constructors
    public TConnectionFactory()
    {
        super();
        fConnections = new HashMap();
        // These match TEventReportingConfig.kDefaultNumRetries and kDefaultWaitTime but are
        // written as literals, so changing those constants does not change these defaults.
        fRetries= 5;
        fWaitTime= 10000;
    }
    
    public TConnectionFactory(String name)
    {
        super(name);
        // Only this constructor seeds the lookup name, and it stores the raw name without
        // expanding ${...} references, unlike setFactoryName.
        fFactoryName = name;
        fConnections = new HashMap();
        fRetries= 5;
        fWaitTime= 10000;
    }

    // Instance Methods    
    public String getFactoryName()
    {
        return fFactoryName;
    }

    public void setFactoryName(String name)
    {
        fFactoryName = TEventReportingConfig.expandAttributes(name);
    }

    public Collection getConnections()
    {
        return fConnections.values();
    }

    public void addConnection(TConnection tc)
    {
        // Keyed by the connection's name; a connection with the same name replaces the earlier
        // one.
        fConnections.put(tc.getName(), tc);
    }
    
    public TConnection getConnection(String name)
    {
        return (TConnection)fConnections.get(name);
    }

    public int getRetries()
    {
        return fRetries;
    }

    public void setRetries(int retries)
    {
        this.fRetries= retries;
    }

    public int getWaitTime()
    {
        return fWaitTime;
    }

    public void setWaitTime(int waitTime)
    {
        this.fWaitTime= waitTime;
    }
}

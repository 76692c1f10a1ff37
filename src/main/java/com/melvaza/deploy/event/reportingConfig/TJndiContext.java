/*
 * Describes one JNDI context for the deployment event-reporting configuration: initial context
 * factory, provider URL, extra classpath, retry settings, named properties and the connection
 * factories it serves. String setters and the three-argument constructor expand ${name} references
 * through TEventReportingConfig.expandAttributes when a value is stored. TEventReportingConfig
 * searches these contexts by factory name and copies each one into a report100 context.
 */
package com.melvaza.deploy.event.reportingConfig;

import com.melvaza.report100.config.TNamedObject;
import com.melvaza.report100.config.TProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TJndiContext extends TNamedObject
{
    // Instance Vars (persisted)
    private String  fClasspath = "";
    private String  fInitialContextFactory;
    private String  fURL;
    private Map     fProperties;
    private Map     fConnectionFactories;
    /**
     * Defaults come from TEventReportingConfig's constants, 5 retries and a wait time of 10000,
     * and apply to both constructors.
     */
    private int fRetries = TEventReportingConfig.kDefaultNumRetries;
    private int fWaitTime = TEventReportingConfig.kDefaultWaitTime;
    
    // Constructors
    public TJndiContext()
    {
        super();
        fProperties = new HashMap();
        fConnectionFactories = new HashMap();
    }
    
    /**
     * The name goes to the superclass as given; only the initial context factory and URL are
     * expanded.
     */
    public TJndiContext(String name, String initialContextFactory, String URL)
    {
        super(name);

        fProperties = new HashMap();
        fConnectionFactories = new HashMap();
        
        fInitialContextFactory = TEventReportingConfig.expandAttributes(initialContextFactory);
        fURL = TEventReportingConfig.expandAttributes(URL);
    }

    // Instance Methods
    public String getClasspath()
    {
        return fClasspath;
    }

    public void setClasspath(String classpath)
    {
        fClasspath = TEventReportingConfig.expandAttributes(classpath);
    }

    public String getInitialContextFactory()
    {
        return fInitialContextFactory;
    }

    public void setInitialContextFactory(String initialContextFactory)
    {
        fInitialContextFactory = TEventReportingConfig.expandAttributes(initialContextFactory);
    }

    public String getURL()
    {
        return fURL;
    }

    public void setURL(String url)
    {
        fURL = TEventReportingConfig.expandAttributes(url);
    }
    
    public Collection getProperties()
    {
        return fProperties.values();
    }

    public void addProperty(TProperty prop)
    {
        // Keyed by the property's own name, so a later property with the same name replaces the
        // earlier one.
        fProperties.put(prop.getName(), prop);
    }
    
    public TProperty getProperty(String name)
    {
        return (TProperty)fProperties.get(name);
    }

    public Collection getConnectionFactories()
    {
        // Live view of the map's values in HashMap order, which is the order
        // findNextConnectionFactory cycles through for this context.
        return fConnectionFactories.values();
    }

    public void addConnectionFactory(TConnectionFactory tcf)
    {
        // Keyed by the factory's own name; a factory with the same name replaces the previous one,
        // so numConnectionFactories counts distinct names within this context.
        fConnectionFactories.put(tcf.getName(), tcf);
    }

    public TConnectionFactory getConnectionFactory(String name)
    {
        return (TConnectionFactory)fConnectionFactories.get(name);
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
    
    public int numConnectionFactories()
    {
        return fConnectionFactories.size();
    }
}

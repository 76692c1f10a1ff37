package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * State for keeping track of event reporting configuration JNDI contexts.
 */
public class TJndiContext extends TNamedObject
{
  //====================================================
  //Private Data
  //----------------------------------------------------
  private String fClasspath = "";
  /**
   * The context factory, URL and classpath are expanded against system properties when set. The
   * stored value is therefore already expanded, and later property changes are not seen.
   */
  private String fInitialContextFactory;
  private String fURL;
  private Map fProperties = new HashMap();
  private Map fConnectionFactories = new HashMap();
  /**
   * Retries and wait time start from the TEventReportingConfig defaults.
   */
  private int  fRetries = TEventReportingConfig.kDefaultNumRetries;
  private int  fWaitTime = TEventReportingConfig.kDefaultWaitTime;
  /**
   * Neither constructor sets this, so it stays null until setClassLoader is called.
   */
  private ClassLoader fClassLoader = null;
  //====================================================
  //Constructors
  //----------------------------------------------------
  public TJndiContext(){}
  public TJndiContext(String name, String initialContextFactory, String URL)
  {
    super(name);
    fInitialContextFactory = TEventReportingConfig.expandAttributes(initialContextFactory);
    fURL = TEventReportingConfig.expandAttributes(URL);
  } //end Constructor

  //====================================================
  //Setters / Getters
  //----------------------------------------------------
  public String getClasspath()
  {
    return fClasspath;
  } //end getClasspath()

  public void setClasspath(String classpath)
  {
    fClasspath = TEventReportingConfig.expandAttributes(classpath);
  } //end setClasspath(classpath)

  public String getInitialContextFactory()
  {
    return fInitialContextFactory;
  } //end getInitialContextFactory()

  public void setInitialContextFactory(String initialContextFactory)
  {
    fInitialContextFactory = TEventReportingConfig.expandAttributes(initialContextFactory);
  } //end setInitialContextFactory(initialContextFactory)

  public String getURL()
  {
    return fURL;
  } //end getURL()

  public void setURL(String url)
  {
    fURL = TEventReportingConfig.expandAttributes(url);
  } //end setURL(url)

  public Collection getProperties()
  {
    return fProperties.values();
  } //end getProperties()

  public void addProperty(TProperty prop)
  {
    fProperties.put(prop.getName(), prop);
  } //end addProperty(prop)

  public TProperty getProperty(String name)
  {
    return (TProperty)fProperties.get(name);
  } //end getProperty(name)

  public Collection getConnectionFactories()
  {
    // Live view in hash order. TEventReportingConfig walks it for round-robin selection, so this
    // order decides which factory comes next.
    return fConnectionFactories.values();
  } //end getConnectionFactories()

  public void addConnectionFactory(TConnectionFactory factory)
  {
    // A factory with the same name replaces the earlier one in this context.
    fConnectionFactories.put(factory.getName(), factory);
  } //end addConnectionFactory(factory)

  public TConnectionFactory getConnectionFactory(String name)
  {
    return (TConnectionFactory)fConnectionFactories.get(name);
  } //end getConnectionFactory(name)

  public int getRetries()
  {
    return fRetries;
  } //end getRetries()

  public void setRetries(int retries)
  {
    fRetries = retries;
  } //end setRetries(retries)

  public int getWaitTime()
  {
    return fWaitTime;
  } //end getWaitTime()

  public void setWaitTime(int waitTime)
  {
    fWaitTime = waitTime;
  } //end setWaitTime(waitTime)

  /**
   * Get number of connection factories defined for this JNDI context.
   *
   * @return number of connection factories defined for this JNDI context.
   */
  public int numConnectionFactories()
  {
    return fConnectionFactories.size();
  } //end numConnectionFactories()

  /**
   * Gets the class loader set for this JNDI context.
   *
   * @return class loader for this JNDI context.
   */
  public ClassLoader getClassLoader()
  {
    return fClassLoader;
  } //end getClassLoader()

  public void setClassLoader(ClassLoader classLoader)
  {
    fClassLoader = classLoader;
  } //end setClassLoader(classLoader)
} //end class TJndiContext

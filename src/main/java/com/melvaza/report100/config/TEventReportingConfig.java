package com.melvaza.report100.config;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * When implementing new classes related to reporting configuration it is very important to understand how they will be
 * used.
 *
 * First - most of these classes are in fact beans to be used with Castor library for marshalling and umarshalling them
 * to XML. See Castor documentaiton for exact details on how to implement these classes.
 *
 * Next these classes are meant to be used used only like beans and as such - NO OTHER METHODS SHOULD BE ADDED TO THESE
 * CLASSES.
 *
 * Further methods for these classes must comply with javabeans standard - no extra parameters, method with getX() must
 * return type of setX()'s parameter. These are not strictly requred by Castor but is makes implemnting thigs a lot
 * easier.
 *
 */
public class TEventReportingConfig implements Serializable {
  //=================================================
  //Private data
  //-------------------------------------------------
  private final static Logger LOGGER = LoggerFactory.getLogger("com.melvaza.report100.config");
  //=================================================
  //Public data
  //-------------------------------------------------
  final public static String kMapResource = "com/melvaza/report100/config/eventReportingConfigMap.xml";
  /**
   * Defaults for retries and wait time that TJndiContext and TPublisher start with. Neither class
   * checks the range of a value set later, so any int is stored.
   */
  final public static int kDefaultNumRetries = 5;
  final public static int kDefaultWaitTime = 10000;
  /**
   * Starting values for the three timeout fields below, kept unless the configuration sets them.
   */
  final public static int kDefaultInitialCloseTimeout = 60000;
  final public static int kDefaultRepeatCloseTimeout = 10000;
  final public static int kDefaultRestartInterval = 300000;

  /**
   * Logs, databases and JNDI contexts are keyed by name, so adding a second entry with the same
   * name replaces the first. Their iteration follows hash order, not document order. Processes are
   * kept in a list, so order and duplicates are preserved.
   */
  public Map fLogs = new HashMap();
  public Map fDatabases = new HashMap();
  public Map fJndiContexts= new HashMap();
  public List fProcesses = new LinkedList();

  public int fInitialCloseTimeout = kDefaultInitialCloseTimeout;
  public int fRepeatCloseTimeout = kDefaultRepeatCloseTimeout;
  public int fRestartInterval = kDefaultRestartInterval;
  public boolean fRoundRobbin = false;

  /**
   * Gets list of all defined Loggers.
   *
   * @return  a possibly empty list of name objects.
   */
  public Collection getLogs()
  {
    // Returns the map's live values view, so later adds show up in it and its order is
    // unspecified. The other collection getters below behave the same way.
    return fLogs.values();
  } //end getLogs()

  /**
   * adds Logger to the globat Loggers list.
   *
   * @param log The Loggerto be added
   */
  public void addLog(TLog log)
  {
    fLogs.put(log.getName(), log);
  } //end addLogs(TLog)

  /**
   * Gets Loggerwith specified name.
   *
   * @param name name of Logger to retrieve
   * @return requested Logger or null if no Loggerfound
   */
  public TLog getLog(String name)
  {
    return (TLog)fLogs.get(name);
  } //end getLog(String)


  /**
   * Gets list of all defined DBs.
   *
   * @return  a possibly empty list of name objects.
   */
  public Collection getDatabases()
  {
    return fDatabases.values();
  } //end getDatabases()

  /**
   * adds DB to the globat DBs list.
   *
   * @param database The DB to be added
   */
  public void addDatabase(TDatabase database)
  {
    fDatabases.put(database.getName(), database);
  } //end addDatabases(TDatabases)

  /**
   * Gets DB with specified name.
   *
   * @param name name of DB to retrieve
   * @return requested DB or null if no DB found
   */
  public TDatabase getDatabase(String name)
  {
    return (TDatabase)fDatabases.get(name);
  } //end getDatabase(String)


  /**
   * Gets list of all defined JndiContexts.
   *
   * @return  a possibly empty list of  objects.
   */
  public Collection getJndiContexts()
  {
    return fJndiContexts.values();
  } //end getJndiContexts()

  /**
   * adds JndiContext to the globat JndiContexts list.
   *
   * @param jndiContext The JndiContext to be added
   */
  public void addJndiContext(TJndiContext jndiContext)
  {
    fJndiContexts.put(jndiContext.getName(), jndiContext);
  } //end addJndiContexts(TJndiContext)

  /**
   * Gets JndiContext with specified name.
   *
   * @param name name of JndiContext to retrieve
   * @return requested JndiContext or null if no JndiContext found
   */
  public TJndiContext getJndiContext(String name)
  {
    return (TJndiContext)fJndiContexts.get(name);
  } //end getJndiContext(String)


  /**
   * Gets list of all defined Processes.
   *
   * @return  a possibly empty list of name objects.
   */
  public Collection getProcesses()
  {
    // Read-only view of the live list, so callers must use addProcess to change it.
    return Collections.unmodifiableList(fProcesses);
  } //end getProcesses()

  /**
   * adds process to the globat Processes list.
   *
   * @param process The process to be added
   */
  public void addProcess(TProcess process)
  {
    fProcesses.add(process);
  } //end addProcess(TProcess)


  //Getters and setters
  /**
   * Get the InitialCloseTimeout property.
   */
  public int getInitialCloseTimeout()
  {
    return fInitialCloseTimeout;
  } //end getInitialCloseTimeout()

  /**
   * Set the InitialCloseTimeout property.
   */
  public void setInitialCloseTimeout(int initialCloseTimeout)
  {
    fInitialCloseTimeout = initialCloseTimeout;
  } //end setInitialCloseTimeout(initialCloseTimeout)

  /**
   * Get the RepeatCloseTimeout property.
   */
  public int getRepeatCloseTimeout()
  {
    return fRepeatCloseTimeout;
  } //end getRepeatCloseTimeout()

  /**
   * Set the RepeatCloseTimeout property.
   */
  public void setRepeatCloseTimeout(int repeatCloseTimeout)
  {
    fRepeatCloseTimeout = repeatCloseTimeout;
  } //end setRepeatCloseTimeout(repeatCloseTimeout)

  /**
   * Get the RestartInterval property.
   */
  public int getRestartInterval()
  {
    return fRestartInterval;
  } //end getRestartInterval()

  /**
   * Set the RestartInterval property.
   */
  public void setRestartInterval(int restartInterval)
  {
    fRestartInterval = restartInterval;
  } //end setRestartInterval(restartInterval)

  /**
   * Get the RoundRobbin property.
   */
  public boolean isRoundRobbin()
  {
    return fRoundRobbin;
  } //end isRoundRobbin()

  /**
   * Set the RoundRobbin property.
   */
  public void setRoundRobbin(boolean roundRobbin)
  {
    fRoundRobbin = roundRobbin;
  } //end setRoundRobbin(roundRobbin)


  //Getters suited for more or less un-constrained usage
  /**
   * Find the JndiContext containing the specified connection factory.
   *
   * @param name name to look for.
   * @return The JndiContext containing the connection factory with the
   * specified name or null if none can be found.
   */
  public TJndiContext findJndiContextForConnectionFactory(String name)
  {
    TJndiContext ctx;

    // If several contexts define the name, which one is returned depends on hash iteration order.
    Iterator it = fJndiContexts.values().iterator();
    while (it.hasNext())
    {
      ctx = (TJndiContext)it.next();
      if (ctx.getConnectionFactory(name) != null)
      {
        return ctx;
      }
    }
    return null;
  } //end findJndiContextForConnectionFactory(name)

  /**
   * Find a connection factory given a name.
   *
   * @param name name to look for.
   * @return The connection factory with the specified name or null if none
   * can be found.
   */
  public TConnectionFactory findConnectionFactory(String name)
  {
    TConnectionFactory fact = null;
    TJndiContext ctx;

    Iterator it = fJndiContexts.values().iterator();
    // Stops at the first context holding the name, with the same ordering rule as
    // findJndiContextForConnectionFactory.
    while (fact == null && it.hasNext())
    {
      ctx = (TJndiContext)it.next();
      fact = ctx.getConnectionFactory(name);
    }
    return fact;
  } //end findConnectionFactory(name)

  /**
   * Find a connection factory next in line (round robin)
   *
   * @param name name of connection factory to search previous to.
   * @return The connection factory following the specified one, wrapping around to the
   * first one; the first one if name is null or empty; null if name is not found.
   */
  public TConnectionFactory findNextConnectionFactory(String name)
  {
    // Walks every factory of every context in map iteration order and treats that sequence as one
    // ring. nextFact first holds the very first factory, so when the named factory is the last one
    // the result wraps to the first. Example with factories A, B, C: 'B' gives C, 'C' gives A,
    // null gives A and 'X' gives null. With no factories at all the result is null, even for a
    // null name.
    TConnectionFactory nextFact = null;
    TConnectionFactory fact;
    TJndiContext ctx;
    boolean found = false;
    boolean done  = false;

    //Handle weird input - like null or empty string.
    if (name == null || "".equals(name))
    {
      // Because found is set first, the loop returns the first factory before name.equals is ever
      // reached with a null name.
      found = true;
    }

    Iterator it = fJndiContexts.values().iterator();
    while (!done && it.hasNext())
    {
      ctx = (TJndiContext)it.next();
      Iterator it2 = ctx.getConnectionFactories().iterator();
      while (!done && it2.hasNext())
      {
        fact = (TConnectionFactory)it2.next();

        //If we've already found what we are looking for or if we havn't yet found
        //anything to be the next element then use the current one.
        if (found || nextFact == null)
        {
          nextFact = fact;

          //If we've already found what we are looking for then we are done.
          if (found)
          {
            done = true;
            // The continue skips the name check, and done ends both loops at their next test.
            continue;
          }
        }

        //Check if the current element is the one we are lookimn for.
        if (name.equals(fact.getName()))
        {
          found = true; //Next one we find will be correct.
        }
      }
    }

    // If the match was the last factory, found is true with no later factory, so the first factory
    // stored above is returned.
    if (found) //Make sure we really did find it
    {
      return nextFact;
    }
    else
    {
      return null;
    }
  } //end findNextConnectionFactory(name)

  /**
   * Calculates number of connction factories available from sum of conenction factories
   * across different JNDI contects.
   */
  public int numConnectionFactories()
  {
    // Sum of the per-context counts, so a name defined in two contexts is counted twice.
    int count = 0;
    TJndiContext ctx;

    Iterator it = fJndiContexts.values().iterator();
    while (it.hasNext())
    {
      ctx = (TJndiContext)it.next();
      count += ctx.numConnectionFactories();
    }
    return count;
  } //end numConnectionFactories()


  //=================================================
  //Methods
  //-------------------------------------------------

  /**
   * Actual method that transforms a config file to XML.
   *
   * @param out the output file
   */
  private void marshal(Writer out) throws TConfigurationException
  {
    try
    {
      Mapping mapping = new Mapping();
      // Resolves the Castor mapping resource through this class's loader. ownClass is filled on
      // first use and reused after that.
      URL cfg = (ownClass == null ? (ownClass = loadClass("com.melvaza.report100.config.TEventReportingConfig")): ownClass).getClassLoader().getResource(kMapResource);
      mapping.loadMapping(cfg);
      Marshaller marshaller = new Marshaller(out);
      marshaller.setMapping(mapping);
      marshaller.marshal(this);
    }
    catch (MarshalException e)
    {
      // Each failure logs the cause at debug level only and is then wrapped, so callers see
      // TConfigurationException for every Castor or I/O error.
      LOGGER.error("Could not create event reporting configuration XML document.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
    catch (ValidationException e)
    {
      LOGGER.error("Error validating event reporting configuration XML document.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
    catch (MappingException e)
    {
      LOGGER.error("Error maping objects to event reporting configuration XML document.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
    catch (IOException e)
    {
      LOGGER.error("Error writing to event reporting configuration XML file.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
  } //end marshal(out)

  /**
   * Actual method that transforms XML config file into memory structure.
   *
   * @param in the input file
   */
  static private TEventReportingConfig unmarshal(Reader in) throws TConfigurationException
  {
    try
    {
      Mapping mapping = new Mapping();
      URL cfg = (ownClass == null ? (ownClass = loadClass("com.melvaza.report100.config.TEventReportingConfig")): ownClass).getClassLoader().getResource(kMapResource);
      mapping.loadMapping(cfg);
      // The unmarshaller is built for this class, so the document's root must map to
      // TEventReportingConfig for the cast below to succeed.
      Unmarshaller unmarshaller = new Unmarshaller(ownClass == null ? (ownClass = loadClass("com.melvaza.report100.config.TEventReportingConfig")): ownClass);
      unmarshaller.setMapping(mapping);
      // Validation is on, but attributes the mapping doesn't know are ignored rather than
      // rejected.
      unmarshaller.setValidation(true);
      unmarshaller.setIgnoreExtraAttributes(true);
      TEventReportingConfig cfg2 = (TEventReportingConfig)unmarshaller.unmarshal(in);
      return cfg2;
    }
    catch (MarshalException e)
    {
      LOGGER.error("Could not create objects from event reporting configuration XML document.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
    catch (ValidationException e)
    {
      LOGGER.error("Error validating event reporting configuration XML document.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
    catch (MappingException e)
    {
      LOGGER.error("Error maping objects from event reporting configuration XML document.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
    catch (IOException e)
    {
      LOGGER.error("Error reading from event reporting configuration XML file.");
      LOGGER.debug("Reason: ", e);
      throw new TConfigurationException(e);
    }
  } //end unmarshal(in)

  /**
   * Expands attributes from value using system propeties as their values.
   *
   * @param value String containing attributes to expand in ${attribute name} form.
   * @return value with all system properties attributes replaced with appropriate values.
   */
  public static String expandAttributes(String value)
  {
    return expandAttributes(value, null);
  } //end expandAttributes(value)

  /**
   * Expands attributes from value using the specified properties.  If a value is not found
   * in the specified properties then a system propety is checked.
   *
   * @param value String containing attributes to expand in ${attribute name} form.
   * @param local Properties for lookinf up attribute valuies.
   * @return value with all attributes replaced with appropriate values.
   */
  public static String expandAttributes(String value, Properties local)
  {
    // A null value gives null. local may be null, in which case only system properties are
    // consulted.
    if (value == null)
    {
      return null;
    }
    // Works in two passes. The first pass replaces each ${name} with the local property, or else
    // the system property, and doubles every '$' in the inserted value. It copies '$$', a lone '$'
    // and an unclosed '${' as they are, and leaves an unknown ${name} in place. The second pass
    // collapses every '$$' to '$'. Examples: 'a$$b' gives 'a$b', '$${x}' gives '${x}' unexpanded,
    // and with x='p$q', '${x}' gives 'p$q'. Inserted values are never expanded again.
    StringBuffer buff = new StringBuffer();

    int last = 0;
    int current;

    while ((current = value.indexOf('$', last)) >= 0)
    {
      if (current > 0)
      {
        buff.append(value.substring(last, current));
      }
      if (value.startsWith("$$", current))
      {
        buff.append("$$");
        last = current + 2;
        continue;
      }
      if (!value.startsWith("${", current))
      {
        buff.append('$');
        last = current + 1;
        continue;
      }

      // The first '}' after '${' closes the name, so a name can't contain '}'.
      int i = value.indexOf('}', current);
      if (i < 0)
      {
        buff.append("${");
        last = current + 2;
        continue;
      }

      String name = value.substring(current + 2 ,i);
      String prop = null;
      // Local properties take precedence over system properties.
      if (local != null)
      {
        prop = local.getProperty(name);
      }
      if (prop == null)
      {
        prop = System.getProperty(name);
      }
      if (prop != null)
      {
        // Doubling keeps a '$' from the value intact through the collapse pass below.
        buff.append(prop.replace("$", "$$"));
      }
      else
      {
        buff.append("${");
        buff.append(name);
        buff.append("}");
      }

      last = i + 1;
    }

    if (last < value.length())
    {
      buff.append(value.substring(last));
    }

    //Collapse "$$" escapes into a single "$".
    String expanded = buff.toString();
    buff = new StringBuffer(expanded.length());
    last = 0;
    while ((current = expanded.indexOf("$$", last)) >= 0)
    {
      if (current > 0)
      {
        buff.append(expanded.substring(last, current));
      }
      buff.append("$");
      last = current + 2;
    }
    if (last < expanded.length())
    {
      buff.append(expanded.substring(last));
    }
    return buff.toString();
  } //end expandAttributes(value, local)


/********************************************************************************************
                              Methods - Loader and Saver oreiented
*********************************************************************************************/
  /**
   *  Attempts to save the TEventReportingConfig memory structure in to a file.
   *
   * @return true - success, false unable to save
   */
  public boolean save(String configFileName)
    throws TConfigurationException, IOException
  {
    return save(new File(configFileName));
  } //end save(configFileName)

  /**
   *  Attempts to save the TEventReportingConfig memory structure in to a file.
   *
   * @return true - success, false unable to save
   */
  public boolean save(File configFile)
    throws TConfigurationException, IOException
  {
    // Before writing, an existing file is renamed to '<canonical path>.old', replacing any earlier
    // backup. The new file is written only if nothing remains at the path afterwards. If the path
    // is a directory or the rename fails, the problem is only logged and false is returned with
    // nothing written.
    if (configFile.exists()) //The file already exists
    {
      if (configFile.isFile()) //The file exists and it is a file.
      {
        String origFileName = new StringBuffer().append(configFile.getCanonicalPath()).append(".old").toString();
        File   origFile     = new File(origFileName);
        if (origFile.exists())
        {
          if (origFile.isFile())
          {
            // A failed delete is only logged, and the rename below may then fail as well, which
            // leads to a false return.
            if (!origFile.delete())
            {
              LOGGER.error(new StringBuffer().
                        append("Could not delete old backup file '").
                        append(origFile.getCanonicalPath()).
                        append("'.").toString());
            }
          }
          else //origFile.exists() and !origFile.isFile() --> exists and it is a directory.
          {
            LOGGER.error(new StringBuffer().
                        append("Old backup file '").append(origFile.getCanonicalPath()).
                        append("' is a directory.").toString());
          }
        }
        if (!configFile.renameTo(origFile))
        {
          LOGGER.error(new StringBuffer().
                      append("Could not create backup file '").
                      append(origFile.getCanonicalPath()).
                      append("'.").toString());
        }
      }
      else
      {
        LOGGER.error(new StringBuffer().
                    append("Cannot save config file '").
                    append(configFile.getCanonicalPath()).
                    append("' because a directory with the same name ").
                    append("already exists.").toString());
      }
    }

    if (!(configFile.exists())) //If no file exists OR the file was renmaed.
    {
      // FileWriter uses the platform default encoding. If marshal throws, the writer is still
      // closed, but an incomplete file is left at the path and the previous content stays in
      // '.old'.
      BufferedWriter out = new BufferedWriter(new FileWriter(configFile));
      try
      {
        marshal(out);
      }
      finally
      {
        out.close();
      }
      return true;
    }

    return false;
  } //end save(configFile)

  /*********************************************************************************
                              Methods - Static Loader
  **********************************************************************************/

  /**
   * Static load method. Creates an return a new reporting configuration object from
   * XML file
   *
   * @param configFile configuration file to use.
   */
  static public TEventReportingConfig load(File configFile)
    throws TConfigurationException, FileNotFoundException, IOException
  {
    // FileReader decodes with the platform default encoding, and a missing file raises
    // FileNotFoundException here. The reader is closed even when unmarshalling fails.
    Reader in = new BufferedReader(new FileReader(configFile));
    try
    {
      return unmarshal(in);
    }
    finally
    {
      in.close();
    }
  } //end load(configFile)

  /**
   * Static load method. Creates an return a new reporting configuration object from
   * XML file
   *
   * @param configFileName name of configuration file to use.
   */
  static public TEventReportingConfig load(String configFileName)
    throws TConfigurationException, FileNotFoundException, IOException
  {
    return load(new File(configFileName));
  } //end load(configFileName)


/********************************************************************************************
                              Methods - for testing fucntionality
*********************************************************************************************/

  public static void main(String [] args)
  {
    System.setProperty("IW_REPORT_CFG", "c:/localsrc/someuser/src/cd/reporting/eventReportingConfig.xml");
    System.setProperty("IW_REPORT_CFG", "c:/localsrc/someuser/src/cd/reporting");
    LOGGER.debug("BEGIN - TEventReportingConfig.main(String [])");
    try
    {
      // When that property is unset, this falls back to eventReportingConfig.xml in the working
      // directory. The copy is written beside it with '.test' appended.
      String cfgFileName = System.getProperty("IW_REPOR_CFG", "eventReportingConfig.xml");
      TEventReportingConfig rptConfig = load(cfgFileName);
      LOGGER.info(new StringBuffer().append("Saving config file '").append(cfgFileName).append(".test'.").toString());
      if (rptConfig.save(new StringBuffer().append(cfgFileName).append(".test").toString()))
      {
        LOGGER.info(new StringBuffer().append("Successfully saved config file '").append(cfgFileName).append(".test'.").toString());
      }
      else //The file wasn't saved
      {
        LOGGER.info(new StringBuffer().append("Error saving config file '").append(cfgFileName).append(".test'.").toString());
      }
    }
    catch (TConfigurationException e)
    {
      e.printStackTrace(System.err);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace(System.err);
    }
    catch (IOException e)
    {
      e.printStackTrace(System.err);
    }
    System.out.println();
    LOGGER.debug("END   - TEventReportingConfig.main(String [])");
  } //end main(String [])

  /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  } //end loadClass(className)

  /**
   * Filled lazily by marshal and unmarshal. It is not synchronized, so concurrent first calls may
   * each look the class up.
   */
  static Class ownClass; //A cache for Class.forName(xxx)

} //end class TEventReportingConfig

/*
 * Root of the deployment event-reporting configuration: it loads from and saves to an XML file
 * through Castor, using a mapping read from the classpath, and holds logs, databases and JNDI
 * contexts keyed by name plus an ordered list of processes. getEventReportingConfig turns this
 * tree into a com.melvaza.report100.config.TEventReportingConfig, passing some entries through
 * unchanged and rebuilding JNDI contexts, connection factories, connections, sessions and
 * publishers as report100 types. Lookup helpers search connection factories across every JNDI
 * context. expandAttributes is the shared routine the config classes call to resolve ${name}
 * references in string values as they are set.
 */
package com.melvaza.deploy.event.reportingConfig;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;
import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TLog;
import com.melvaza.report100.config.TProcess;
import com.melvaza.report100.config.TProperty;
import com.melvaza.report100.config.TSubscriber;
import com.melvaza.report100.config.TTemporaryTopic;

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

public class TEventReportingConfig implements Serializable
{
    private static final Logger LOGGER =
        LoggerFactory.getLogger("com.melvaza.deploy.event.reportingConfig");

    // Constants
    public  static final String kMapResource = "com/melvaza/deploy/event/reportingConfig/eventReportingConfigMap.xml";
    
    /**
     * Retry and wait defaults are also used by TJndiContext's field initializers.
     */
    public static final int kDefaultNumRetries = 5;
    public static final int kDefaultWaitTime = 10*1000;
    public static final int kDefaultInitialCloseTimeout = 60*1000;
    public static final int kDefaultRepeatCloseTimeout = 10*1000;
    public static final int kDefaultRestartInterval = 2* 60* 1000;
    public static final boolean kDefaultDebug = false;
    public static final boolean kDefaultUseSubMessages = true;
    public static final boolean kDefaultUseBatchedMessages = true;
    public static final int kDefaultMsgBatchSize = 1000;
    public static final int kDefaultDaysToLive = 2;
        
    /**
     * Logs, databases and JNDI contexts are keyed by their names, so adding one whose name is
     * already present replaces it; processes stay in a list in the order added and may repeat.
     */
    public Map  fLogs;
    public Map  fDatabases;
    public Map  fJndiContexts;
    public List fProcesses;
    /**
     * These start from the kDefault constants in the constructor; getEventReportingConfig copies
     * them onto the report100 config as they stand.
     */
    public int fInitialCloseTimeout;
    public int fRepeatCloseTimeout;
    public int fRestartInterval;
    public boolean fRoundRobbin;
    
    // Constructors
    public TEventReportingConfig()
    {
        super();
        fLogs = new HashMap();
        fDatabases = new HashMap();
        fJndiContexts = new HashMap();
        fProcesses = new LinkedList();
        fInitialCloseTimeout = kDefaultInitialCloseTimeout;
        fRepeatCloseTimeout = kDefaultRepeatCloseTimeout;
        fRestartInterval = kDefaultRestartInterval;
        fRoundRobbin = false;
    }

    // Instance Methods
    public com.melvaza.report100.config.TEventReportingConfig getEventReportingConfig()
    {
        // Builds a fresh report100 config on each call; scalar settings go first, then databases,
        // JNDI contexts, logs and processes.
        com.melvaza.report100.config.TEventReportingConfig cfg = new com.melvaza.report100.config.TEventReportingConfig();
        
        cfg.setInitialCloseTimeout(fInitialCloseTimeout);
        cfg.setRepeatCloseTimeout(fRepeatCloseTimeout);
        cfg.setRestartInterval(fRestartInterval);
        cfg.setRoundRobbin(fRoundRobbin);

        // Databases are handed to cfg with no conversion; logs, processes, properties, subscribers
        // and temporary topics below are passed the same way.
        Iterator it = fDatabases.values().iterator();
        Collection props;
        while(it.hasNext())
        {
            TDatabase dbms = (TDatabase)it.next();
            cfg.addDatabase(dbms);
        }
        
        // JNDI contexts and everything beneath them are this package's types, so each level is
        // rebuilt as its report100 counterpart field by field: context, factory, connection,
        // session, publisher.
        it = fJndiContexts.values().iterator();
        while(it.hasNext())
        {
            TJndiContext myJndi = (TJndiContext)it.next();
            com.melvaza.report100.config.TJndiContext jndi = 
                new com.melvaza.report100.config.TJndiContext(myJndi.getName(),
                                                                 myJndi.getInitialContextFactory(),
                                                                 myJndi.getURL());
            jndi.setClasspath(myJndi.getClasspath());
            jndi.setRetries(myJndi.getRetries());
            jndi.setWaitTime(myJndi.getWaitTime());

            // props is reused for the context's properties here and for each connection's
            // properties further down.
            props = myJndi.getProperties();
            Iterator it2 = props.iterator();
            while(it2.hasNext())
            {
                TProperty prop = (TProperty)it2.next();
                jndi.addProperty(prop);
            }
            
            Collection connectionFactories = myJndi.getConnectionFactories();
            it2 = connectionFactories.iterator();
            while(it2.hasNext())
            {
                TConnectionFactory myFact = (TConnectionFactory)it2.next();
                com.melvaza.report100.config.TConnectionFactory fact = 
                    new com.melvaza.report100.config.TConnectionFactory(myFact.getName());
                fact.setFactoryName(myFact.getFactoryName());
                fact.setRetries(myFact.getRetries());
                fact.setWaitTime(myFact.getWaitTime());
                
                Collection connections = myFact.getConnections();
                Iterator it3 = connections.iterator();
                while(it3.hasNext())
                {
                    TConnection myConn = (TConnection)it3.next();
                    com.melvaza.report100.config.TConnection conn = 
                        new com.melvaza.report100.config.TConnection(myConn.getName());
                    conn.setClientId(myConn.getClientId());
                    conn.setExceptionListener(myConn.getExceptionListener());
                    conn.setPassword(myConn.getPassword());
                    conn.setUsername(myConn.getUsername());

                    props = myConn.getProperties();
                    Iterator it4 = props.iterator();
                    while(it4.hasNext())
                    {
                        TProperty prop = (TProperty)it4.next();
                        conn.addProperty(prop);
                    }
                    
                    Collection mySessions = myConn.getSessions();
                    it4 = mySessions.iterator();
                    while(it4.hasNext())
                    {
                        TSession mySes = (TSession)it4.next();
                        // The session gets its transactional flag and acknowledge mode at
                        // construction; subscribers, temporary topics and publishers are added to
                        // it afterwards.
                        com.melvaza.report100.config.TSession ses = 
                            new com.melvaza.report100.config.TSession(mySes.getName(),
                                                                         mySes.isTransactional(),
                                                                         mySes.getAcknowledgeMode());
                        Collection subscribers = mySes.getSubscribers();
                        Iterator it5 = subscribers.iterator();
                        while(it5.hasNext())
                        {
                            TSubscriber sub = (TSubscriber)it5.next();
                            ses.addSubscriber(sub);
                        }

                        Collection tmpTopics = mySes.getTemporaryTopics();
                        it5 = tmpTopics.iterator();
                        while(it5.hasNext())
                        {
                            TTemporaryTopic tmpTopic = (TTemporaryTopic)it5.next();
                            ses.addTemporaryTopic(tmpTopic);
                        }

                        // Publishers are rebuilt from name and topic, then given their retry and
                        // wait settings.
                        Collection publishers = mySes.getPublishers();
                        it5 = publishers.iterator();
                        while(it5.hasNext())
                        {
                            TPublisher myPub = (TPublisher)it5.next();
                            com.melvaza.report100.config.TPublisher pub = 
                                new com.melvaza.report100.config.TPublisher(myPub.getName(),
                                                                               myPub.getTopic());
                            pub.setRetries(myPub.getRetries());
                            pub.setWaitTime(myPub.getWaitTime());
                            ses.addPublisher(pub);
                        }

                        // Each child is added to its parent only once it is fully populated:
                        // session to connection, connection to factory, factory to context,
                        // context to cfg.
                        conn.addSession(ses);
                    }
                    fact.addConnection(conn);
                }
                jndi.addConnectionFactory(fact);
            }
            cfg.addJndiContext(jndi);
        }

        it = fLogs.values().iterator();
        while(it.hasNext())
        {
            TLog log = (TLog)it.next();
            cfg.addLog(log);
        }
        
        // Processes are added in list order, so the report100 config receives them in the order
        // addProcess was called here.
        it = fProcesses.iterator();
        while(it.hasNext())
        {
            TProcess process = (TProcess)it.next();
            cfg.addProcess(process);
        }

    
        return cfg;
    }
    
    public Collection getLogs()
    {
        // Returns a live view of the map's values: removing through it removes from the map, and
        // its order follows the HashMap, not insertion.
        return fLogs.values();
    }

    public void addLog(TLog log)
    {
        fLogs.put(log.getName(), log);
    }
    
    public TLog getLog(String name)
    {
        return (TLog)fLogs.get(name);
    }
    
    public Collection getDatabases()
    {
        return fDatabases.values();
    }
    
    public void addDatabase(TDatabase database)
    {
        fDatabases.put(database.getName(), database);
    }

    public TDatabase getDatabase(String name)
    {
        return (TDatabase)fDatabases.get(name);
    }

    public Collection getJndiContexts()
    {
        return fJndiContexts.values();
    }

    public void addJndiContext(TJndiContext jndiContext)
    {
        fJndiContexts.put(jndiContext.getName(), jndiContext);
    }

    public TJndiContext getJndiContext(String name)
    {
        return (TJndiContext)fJndiContexts.get(name);
    }

    
    public Collection getProcesses()
    {
        // Unlike the map-backed getters, this view rejects changes, so processes can only be added
        // through addProcess.
        return Collections.unmodifiableList(fProcesses);
    }

    public void addProcess(TProcess process)
    {
        fProcesses.add(process);
    }

    public int getInitialCloseTimeout()
    {
        return fInitialCloseTimeout;
    }

    public void setInitialCloseTimeout(int i)
    {
        fInitialCloseTimeout = i;
    }

    public int getRepeatCloseTimeout()
    {
        return fRepeatCloseTimeout;
    }

    public void setRepeatCloseTimeout(int i)
    {
        fRepeatCloseTimeout = i;
    }

    public int getRestartInterval()
    {
        return fRestartInterval;
    }

    public void setRestartInterval(int i)
    {
        fRestartInterval = i;
    }

    public boolean isRoundRobbin()
    {
        return fRoundRobbin;
    }

    public void setRoundRobbin(boolean b)
    {
        fRoundRobbin = b;
    }
    
    public TJndiContext findJndiContextForConnectionFactory(String name)
    {
        // Returns the first context, in HashMap order, whose factories include the name, or null
        // when none does; if two contexts hold a factory with the same name, which one is returned
        // depends on that order.
        Iterator it = fJndiContexts.values().iterator();
        while(it.hasNext())
        {
            TJndiContext ctx = (TJndiContext)it.next();
            if (null != ctx.getConnectionFactory(name)) return ctx;
        }
        
        // If we made it here, no definitions were found.
        return null;
    }

    public TConnectionFactory findConnectionFactory(String name)
    {
        // Same search as findJndiContextForConnectionFactory but yields the factory itself; the
        // loop stops as soon as a context returns a non-null factory.
        TConnectionFactory fact = null;
        
        Iterator it = fJndiContexts.values().iterator();
        while(fact == null && it.hasNext())
        {
            TJndiContext ctx = (TJndiContext)it.next();
            fact = ctx.getConnectionFactory(name);
        }
        
        return fact;
    }

    // Returns the connection factory that follows the named one, wrapping
    // around to the first; a null or empty name yields the first factory.
    public TConnectionFactory findNextConnectionFactory(String name)
    {
        // nextFact first captures the very first factory seen, so a match on the last factory
        // wraps to it; once found is set, the next factory visited replaces it and ends both
        // loops. Example with factories A, B, C in iteration order: name B returns C, name C
        // returns A, name D returns null.
        TConnectionFactory nextFact = null;
        boolean found = false;
        boolean done = false;
        
        if (name == null || "".equals(name))
        {
            // Starting with found set makes the first factory visited the answer, and the continue
            // after done skips the name.equals check, so a null name never reaches it.
            found = true;
        }
        
        Iterator it = fJndiContexts.values().iterator();
        // The cycling order is the HashMap iteration order of the contexts and then of each
        // context's factories.
        while( !done && it.hasNext())
        {
            TJndiContext ctx = (TJndiContext)it.next();
            Iterator it2 = ctx.getConnectionFactories().iterator();
            while( !done && it2.hasNext())
            {
                TConnectionFactory fact = (TConnectionFactory)it2.next();
                if (found || nextFact == null)
                {
                    nextFact = fact;
                    if (found)
                    {
                        done = true;
                        continue;
                    }
                }
                
                // Checked after the capture above, so a match is recorded on this factory and the
                // factory after it is taken on the next pass.
                if (name.equals(fact.getName()))
                {
                    found = true;
                }
            }
        }
        
        // A match on the only factory returns that same factory, since nextFact still holds it;
        // with no factories at all nextFact stays null even when found was preset.
        if (found)
        {
            return nextFact;
        }
        else
        {
            return null;
        }
    }

    public int numConnectionFactories()
    {
        // Sums each context's count, so factories sharing a name in different contexts are counted
        // once per context.
        int count = 0;
        
        Iterator it = fJndiContexts.values().iterator();
        while(it.hasNext())
        {
            TJndiContext ctx = (TJndiContext)it.next();
            count += ctx.numConnectionFactories();
        }
        
        return count;
    }
    
    /**
     * Writes this object as XML to out using the Castor mapping; each Castor or I/O failure is
     * logged as an error, its cause at debug level, and rethrown wrapped in
     * TConfigurationException. The caller owns out and closes it.
     */
    private void marshal(Writer out) throws TConfigurationException
    {
        try
        {
            Mapping mapping = new Mapping();
            // The mapping is resolved through this class's class loader, so the map file must be
            // on a classpath that loader can see.
            URL config = TEventReportingConfig.class.getClassLoader().getResource(kMapResource);
            mapping.loadMapping(config);
            Marshaller marshaller = new Marshaller(out);
            marshaller.setMapping(mapping);

            marshaller.marshal(this);
        }
        catch(MarshalException e)
        {
            LOGGER.error("Could not create event reporting configuration XML document.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
        catch(ValidationException e)
        {
            LOGGER.error("Error validating event reporting configuration XML document.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
        catch(MappingException e)
        {
            LOGGER.error("Error maping objects to event reporting configuration XML document.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
        catch(IOException e)
        {
            LOGGER.error("Error writing to event reporting configuration XML file.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
    }

    private static TEventReportingConfig unmarshal(Reader in) throws TConfigurationException
    {
        try
        {
            Mapping mapping = new Mapping();
            URL config = TEventReportingConfig.class.getClassLoader().getResource(kMapResource);
            mapping.loadMapping(config);
            
            // The Unmarshaller is given the root class, and the mapping decides how XML elements
            // fill its fields.
            Unmarshaller unmarshaller = new Unmarshaller(TEventReportingConfig.class);
            unmarshaller.setMapping(mapping);
            // Validation is on, so a document that fails Castor's checks raises
            // ValidationException; attributes the mapping does not name are skipped instead of
            // failing.
            unmarshaller.setValidation(true);
            unmarshaller.setIgnoreExtraAttributes(true);

            TEventReportingConfig cfg = (TEventReportingConfig)unmarshaller.unmarshal(in);

            return cfg;
        }
        catch(MarshalException e)
        {
            LOGGER.error("Could not create objects from event reporting configuration XML document.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
        catch(ValidationException e)
        {
            LOGGER.error("Error validating event reporting configuration XML document.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
        catch(MappingException e)
        {
            LOGGER.error("Error maping objects from event reporting configuration XML document.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
        catch(IOException e)
        {
            LOGGER.error("Error reading from event reporting configuration XML file.");
            LOGGER.debug("Reason: ", e);
            throw new TConfigurationException(e);
        }
    }

    // Static Methods
    public static TEventReportingConfig load(File configFile) 
        throws TConfigurationException, FileNotFoundException, IOException
    {
        // FileReader decodes with the platform default charset and throws FileNotFoundException
        // when the file cannot be opened; the finally closes the reader whether or not
        // unmarshalling throws.
        Reader in = new BufferedReader(new FileReader(configFile));

        try
        {
            TEventReportingConfig cfg = TEventReportingConfig.unmarshal(in);
            return cfg;
        }
        finally
        {
            in.close();
        }
    }
    
    public static TEventReportingConfig load(String configFileName) 
    throws TConfigurationException, FileNotFoundException, IOException
    {
        return TEventReportingConfig.load(new File(configFileName));
    }

    public boolean save(String configFileName) throws TConfigurationException, IOException
    {
        // TEventReportingConfig.this is just this here; the call goes to save(File).
        return TEventReportingConfig.this.save(new File(configFileName));
    }

    public boolean save(File configFile) throws TConfigurationException, IOException
    {
        // Moves an existing file aside to its canonical path plus '.old', removing any older
        // backup first, then writes the new XML. Backup problems are only logged; the write
        // happens only if the path is free afterwards, so true means a file was written and false
        // means the path was still taken.
        if (configFile.exists())
        {
            if (configFile.isFile())
            {
                // Example: saving conf/events.xml from working directory /w backs it up as
                // /w/conf/events.xml.old.
                String origFileName = configFile.getCanonicalPath() + ".old";
                File origFile = new File(origFileName);
                if (origFile.exists())
                {
                    if (origFile.isFile())
                    {
                        if (!origFile.delete())
                            LOGGER.error("Could not delete old backup file '" + 
                                         origFile.getCanonicalPath() + "'.");
                    }
                    else
                    {
                        LOGGER.error("Old backup file '" + origFile.getCanonicalPath() + 
                                     "' is a directory.");
                    }
                }

                // If renameTo fails, configFile stays in place, so the check below finds it and
                // save returns false without writing.
                if (!configFile.renameTo(origFile))
                    LOGGER.error("Could not create backup file '" + origFile.getCanonicalPath() +
                                 "'.");
            }
            else
            {
                // A directory at the path also makes the check below fail, so save returns false.
                LOGGER.error("Cannot save config file '" + configFile.getCanonicalPath() +
                             "' because a directory with the same name already exists.");
            }
        }

        // Checked again rather than using else, because a successful rename above has freed the
        // path.
        if (!configFile.exists())
        {
            BufferedWriter out = new BufferedWriter(new FileWriter(configFile));
            try
            {
                // If marshal throws, the finally still closes the writer and the exception
                // propagates instead of save returning a value.
                marshal(out);        
            }
            finally
            {
                out.close();
            }
            return true;
        }
        
        return false;
    }


    // Expands ${name} references using system properties only.
    public static String expandAttributes(String value)
    {
        // Passing null for local makes the lookup below go straight to System.getProperty.
        return expandAttributes(value, null);
    }  // expandAttributes

    // Use local properties instance to be searched before system properties when resolving 
    // property values.
    public static String expandAttributes(String value, Properties local)
    {
        // Nothing to expand for a null value
        if (null == value)
        {
            return null;
        }
        
        //
        // First, substitute property references
        //
        StringBuffer buff = new StringBuffer();
        // Two passes: the first copies value while replacing resolvable ${name} references and
        // doubling each '$' inside substituted text; the second collapses every '$$' to one '$'.
        // Doubling keeps escapes and inserted text apart until the end, so a '$' in a property
        // value comes out as a single '$'.
        int last = 0;
        int current;
        while ((current = value.indexOf('$', last)) >= 0)
        {
            // Copies the literal text between the previous stop and this '$'; when current equals
            // last this adds nothing.
            if (current > 0) buff.append(value.substring(last,current));
            if (value.startsWith("$$", current))
            {
                // '$$' is kept doubled so the second pass turns it into one '$'; it also escapes a
                // reference, so '$${A}' ends as the literal '${A}'.
                buff.append("$$");
                last = current + 2;
                continue;
            }
            if (!value.startsWith("${", current))
            {
                // A '$' not followed by '{' is copied on its own.
                buff.append('$');
                last = current + 1;
                continue;
            }
            int end = value.indexOf('}', current);
            if (end < 0)
            {
                // Without a closing brace the '${' is copied literally and scanning resumes after
                // it, so 'a${b' comes out unchanged.
                buff.append("${");
                last = current + 2;
                continue;
            }
            
            // The name runs to the first '}', so in '${a${b}}' the name looked up is 'a${b'.
            String name = value.substring(current+2, end);
            String prop = null;
            
            // Local properties take precedence over system properties for the same name.
            if (local != null)
                prop = local.getProperty(name);
            
            // Try system if cannot be handled by local properties
            if (prop == null)
                prop = System.getProperty(name);
            
            // If it is null then just keep as it was
            if (prop != null)
            {
                // Example: with user.home set to /home/u, '${user.home}/x' becomes '/home/u/x'; a
                // value 'p$q' is written here as 'p$$q' and collapsed back to 'p$q'.
                buff.append(prop.replace("$", "$$"));
            }
            else
            {
                // An unresolved reference is written back as '${name}' and stays in the result.
                buff.append("${");
                buff.append(name);
                buff.append("}");
            }
            last = end+1;
        }
        // Appends whatever follows the last stop; for a value with no '$' this is the whole
        // string.
        if (last < value.length()) buff.append(value.substring(last));

        //
        // Finally, collapse escaped "$$" into a single dollar sign
        //
        String substituted = buff.toString();
        StringBuffer unescaped = new StringBuffer(buff.length());
        last = 0;
        
        // Scans left to right without overlap, so '$$$$' becomes '$$' and '$$$' also becomes '$$'.
        while ((current = substituted.indexOf("$$", last)) >= 0)
        {
            if (current > 0)
                unescaped.append(substituted.substring(last, current));
            unescaped.append('$');
            last = current + 2;
        } // while
        if (last < substituted.length())
            unescaped.append(substituted.substring(last));

        return unescaped.toString();
    }  // expandAttributes
}

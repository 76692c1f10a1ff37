package com.melvaza.log100;

import com.melvaza.log100.impl.Log4JLogger;
import com.melvaza.log100.impl.Log4JLoggerUtils;

import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Factory class to get Logger Objects.
 * Loggers are managed by the LoggerFactory.
 */

public class LoggerFactory
{

    /* Internal storage for Logger objects */
    private static HashMap fLoggers = new HashMap ();

    /* registered configuration files */
    private static TreeMap fRegistered = new TreeMap ();

    /* A pointer to the actual LoggerUtils implementation */
    private static LoggerUtils fLoggerUtils = new Log4JLoggerUtils ();

    //-------------------------------------------------------------------------
    /**
     * Return a Logger Object with the corresponding logName.
     *
     * @param logName String logger name
     * @return Logger object
     */
    public static Logger getLogger (String logName)
    {
        // Lookup and insert share one lock, so two threads asking for the same name always get the
        // same Logger instance.
        synchronized (fLoggers)
        {
            if (!fLoggers.containsKey (logName))
            {
                fLoggers.put (logName, new Log4JLogger (logName));
            }
            return (Logger) fLoggers.get (logName);
        }
    }

    //---------------------------------------------------------------------
    /**
     * Return a LoggerUtils object for the actual Implementation in use.
     *
     * @return LoggerUtils for the actual implementation
     */
    public static LoggerUtils getUtils ()
    {
        return fLoggerUtils;
    }

    //---------------------------------------------------------------------
    /**
     * Reset all loggers.  Reconfigure all loggers based on the default
     * configuration file and any registered configuration files in the correct
     * order.
     * The registered configuration files are stored in a fRegistered.
     * This is a tree map, keyed on the readOrder of the configuration file, so
     * it is a simple matter to iterate through the tree in ascending key order.
     */
    public static void reset ()
    {
        // Earlier configuration is cleared first, so a file that has been unregistered stops
        // taking effect after this reset.
        Log4JLogger.resetConfiguration ();

        // Load the default configuration through the classloader of Log4JLogger.
        URL defaultConfig =  Log4JLogger.class.getClassLoader ().getResource
                             ("com/melvaza/log100/defaultConfig.properties");

        // A missing default resource is a hard failure. Because the static block calls reset, this
        // also makes class initialization fail with ExceptionInInitializerError.
        if (null == defaultConfig)
        {
            throw  new NullPointerException ();
        }

        //we have the default configuration file now.
        Log4JLogger.configureLoggers (defaultConfig);


        /*
         * Now loop through to registered configuration files and reinstall
         * them.
         */
        Iterator iter;

        // The lock is held while configuring, so register and unregister wait until all files are
        // reapplied. TreeMap values come back in ascending readOrder: a file with readOrder 1 is
        // applied after the default and before one with 5.
        synchronized (fRegistered)
        {
            iter = fRegistered.values ().iterator ();

            while (iter.hasNext ())
            {
                URL configFile = (URL) iter.next ();
                Log4JLogger.configureLoggers (configFile);
            }
        }

    }

    //---------------------------------------------------------------------
    /**
     * Result code to signify a successful register operation.
     */
    public static final int REGISTER_SUCCESS = 0;
    /**
     * Error code that signifies that the read order specified in a call to
     * registerConfigFile is already in use.
     */
    public static final int REGISTER_FAIL_READORDER_EXISTS = 1;
    /**
     * error code that signifies that the configfile supplied for registration
     * has already been registered.
     */
    public static final int REGISTER_FAIL_CONFIGFILE_EXISTS = 2;

    //---------------------------------------------------------------------
    /**
     * Registers an additional configuration file for overriding the default
     * log configuration file.
     * @param configFile The URL configuration file to register
     * @param readOrder	the read order of this configurationFile
     * @returns REGISTER_SUCCESS if successful, REGISTER_FAIL_READORDER_EXISTS,
     * if the readorder is already in use, REGISTER_FAIL_CONFIGFILE_EXISTS if
     * the specified configuration file has already been registered
     */
    public static int registerConfigFile (URL configFile, int readOrder)
    {
        if (null == configFile)
        {
            throw  new NullPointerException ("configFile is null");
        }
        Integer key = new Integer (readOrder);

        synchronized (fRegistered)
        {

            // The readOrder check runs first, so a call whose readOrder and URL are both already
            // present returns REGISTER_FAIL_READORDER_EXISTS.
            if  (fRegistered.containsKey (key))
            {
                return REGISTER_FAIL_READORDER_EXISTS;
            }

            if  (fRegistered.containsValue (configFile))
            {
                // This config file has already been registered need to fail
                return REGISTER_FAIL_CONFIGFILE_EXISTS;
            }
            // Failed registrations return before this point and leave the configuration untouched.
            // The reset below runs outside the lock.
            fRegistered.put (key, configFile);
        }
        reset ();

        return REGISTER_SUCCESS;
    }

    //---------------------------------------------------------------------
    /**
     * Unregisters an additional configuration file for overriding the default
     * log configuration file.
     * @param configFile The URL configuration file
     */
    public static void unregisterConfigFile (URL configFile)
    {
        if (configFile == null)
        {
            throw  new NullPointerException ();
        }
        synchronized (fRegistered)
        {
            Iterator iter = fRegistered.values ().iterator ();

            // Removes only the first matching entry; registerConfigFile never lets the same URL in
            // twice. An unknown URL still triggers a full reset.
            while (iter.hasNext ())
            {
                if (configFile.equals (iter.next ()))
                {
                    iter.remove ();
                    break;
                }
            }
        }

        reset ();

    }

    //---------------------------------------------------------------------
    /**
     * A servlet to wrap the reset command.
     */
    public static class LoggerFactoryResetServlet extends HttpServlet
    {

        public void doGet (HttpServletRequest request, HttpServletResponse
                           response) throws java.io.IOException, ServletException
        {
            // Configuration is rebuilt before any output is written, so the page only appears once
            // the reset has finished.
            LoggerFactory.reset ();

            PrintWriter aWriter = response.getWriter ();
            response.setContentType ("text/html; charset=UTF-8");
            aWriter.write ("<html><head><title>LoggerFactoryReset</title></head><body>");

            aWriter.write ("<h1>Done</h1>");
            aWriter.write ("</body></html>");
            aWriter.flush ();
            aWriter.close ();
        }

        public void doPost (HttpServletRequest request, HttpServletResponse
                            response) throws java.io.IOException, ServletException
        {
            // POST behaves exactly like GET.
            doGet (request, response);
        }
    }

    /**
     * This block must stay after the field initializers. Static initializers run in textual order,
     * and reset needs fRegistered to exist already.
     */
    static
    {
        reset ();
    }

}

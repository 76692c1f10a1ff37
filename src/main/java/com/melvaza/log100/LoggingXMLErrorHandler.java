package com.melvaza.log100;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a utility class that allows the configuration of an
 * ErrorHandler that will use a Logger to log
 * SAXParseExceptions from parsing XML documents.
 * As well as defining the logger that should be used and an optional
 * document name, it provides the ability to set the logging levels
 * for warnings, errors and fatal errors.
 * A further option is to provide a delegate/chained ErrorHandler that will
 * also be called when a ParserException is generated.
 *
 */
public class LoggingXMLErrorHandler
        implements ErrorHandler
{

    /**
     * This is a trivial utility class that proxies the SAX
     * Parse error call backs, delegating directly to the
     * LoggingXMLErrorHandler.
     *
     */
    public static class DefaultHandlerAdapter extends DefaultHandler
    {
        /**
         * Every callback is forwarded here, so a null handler fails only at the first warning,
         * error or fatal error.
         */
        private LoggingXMLErrorHandler errorHandler;

        /**
         * Lets this handler be passed where a DefaultHandler is required, as with SAXParser.parse.
         * Content callbacks keep DefaultHandler's empty behaviour.
         */
        public DefaultHandlerAdapter (LoggingXMLErrorHandler eh)
        {
            errorHandler = eh;
        }

        public void warning (SAXParseException e)
        throws  SAXException
        {
            errorHandler.warning (e);
        }

        public void error (SAXParseException e)
        throws  SAXException
        {
            errorHandler.error (e);
        }

        public void fatalError (SAXParseException e)
        throws  SAXException
        {
            errorHandler.fatalError (e);
        }
    }

    // Default logging levels
    private static final LoggerLevel DEFAULT_WARN_LEVEL = LoggerLevel.WARN;
    private static final LoggerLevel DEFAULT_ERROR_LEVEL = LoggerLevel.ERROR;
    /**
     * Fatal errors log at ERROR by default, not at FATAL.
     */
    private static final LoggerLevel DEFAULT_FATAL_LEVEL = LoggerLevel.ERROR;

    // logging levels
    private LoggerLevel warnLevel = DEFAULT_WARN_LEVEL;
    private LoggerLevel errorLevel = DEFAULT_ERROR_LEVEL;
    private LoggerLevel fatalErrorLevel = DEFAULT_FATAL_LEVEL;

    /**
     * Every log call goes through this logger, so it must be set before the first callback.
     */
    private Logger logger;
    private ErrorHandler chainedHandler;
    private String documentName;


    /**
     * Constructor.
     * @param logName	a string containing the name of the Logger to be used
     */
    public LoggingXMLErrorHandler (String logName)
    {
        // Resolving the logger by name goes through LoggerFactory, whose first use runs its static
        // reset.
        setLogger (logName);
    }


    /**
     * Constructor.
     * @param logger the actual Logger Object to be used
     */
    public LoggingXMLErrorHandler (Logger logger)
    {
        setLogger (logger);
    }

    /**
     * Helper method for setting the logger to be used
     * for writing messages via a logger name
     * @param logName	a string containing the name of the Logger to be used
     */
    public void setLogger (String logName)
    {
        setLogger (LoggerFactory.getLogger (logName));
    }

    /**
     * Helper method for setting the logger to be used
     * for writing messages via a logger object
     * @param logger the actual Logger Object to be used
     */
    public void setLogger (Logger logger)
    {
        this.logger = logger;
    }

    /**
     * Helper method for retrieving logger
     *
     * @return the Logger used for writing messages
     */
    public Logger getLogger ()
    {
        return logger;
    }

    /**
     * Helper method for setting the levels for the various
     * ParserException call backs.
     * LoggerLevels are pre-defined for warning and error and fatal error
     * LoggerLevel.WARN, LoggerLevel.ERROR, LoggerLevel.ERROR.
     * If these parameters are null, they will be
     * defaulted to these values.
     * @param warnLevel log level to be used to log warnings.
     * @param errorLevel loggerLevel to be used to log errors.
     * @param fatalErrorLevel loggerLevel to be used to log fatalErrors.
     */
    public void setLoggerLevels (LoggerLevel warnLevel,
                                 LoggerLevel errorLevel,
                                 LoggerLevel fatalErrorLevel)
    {
        // A null restores the default for that one level only, so a caller can change one level
        // and pass null for the others.
        this.warnLevel = (warnLevel != null) ? warnLevel : DEFAULT_WARN_LEVEL;
        this.errorLevel = (errorLevel != null) ? errorLevel : DEFAULT_ERROR_LEVEL;
        this.fatalErrorLevel = (fatalErrorLevel != null) ? fatalErrorLevel : DEFAULT_FATAL_LEVEL;
    }

    /**
     * Helper method for setting the document name to be used in
     * error logs.
     * @param documentName	a human readable name of the parsed document
     * to help identify the document.
     */
    public void setDocumentName (String documentName)
    {
        this.documentName = documentName;
    }

    /**
     * Helper method for getting the documentName to be used
     * for in error logs.
     * @return documentName a human readable name of the parsed document
     */
    public String getDocumentName ()
    {
        return documentName;
    }

    /**
     * Helper method for setting an Errorhandler to be "daisy chained"
     * @param handler an ErrorHandler to delegate exceptions to after
     * local processing.
     */
    public void setChainedErrorHandler (ErrorHandler handler)
    {
        chainedHandler = handler;
    }

    /**
     * Getter method for getting the "daisy chained" ErrorHandler
     * @return handler if set the ErrorHandler that is delegated the
     * SAXParse Exception after local processing is complete.
     */
    public ErrorHandler getChainedErrorHandler ()
    {
        return chainedHandler;
    }

    /**
     * Method to generate a message string from the exception.
     * This is useful to override if a different format or different
     * information is needed to be logged.
     * @param ex The SAXParseException that needs to be logged.
     * @return message.
     */
    protected String generateMessage (SAXParseException ex)
    {
        StringBuffer buf = new StringBuffer (200);
        buf.append (ex.getMessage ());

        // A document name replaces the public and system ids. When both ids exist, only the public
        // id is shown.
        if (getDocumentName () != null)
        {
            buf.append ("  ").append (getDocumentName ());
        }
        else
        {
            if (ex.getPublicId () != null)
            {
                buf.append ("  PublicID ").append (ex.getPublicId ());
            }
            else if (ex.getSystemId () != null)
            {
                buf.append ("  SystemID ").append (ex.getSystemId ());
            }
        }

        if (ex.getLineNumber () >= 0)
        {
            buf.append ("  Line ").append (ex.getLineNumber ());

            if (ex.getColumnNumber () >= 0)
            {
                buf.append (", Column ").append (ex.getColumnNumber ());
            }
        }
        return buf.toString ();
    }

    /**
     * Method to generate a debug message string from the root cause of
     * the SAXException contained in the SAXParseException.
     * This is only called if the logger is in debug mode, so a debug
     * message is not generated unless required.
     * This may be overridden if a different message is needed.
     * @param e The rootCause Exception that needs to be logged.
     * @return message.
     */
    protected String generateDebugMessage (Exception e)
    {
        return "Root cause: " + e.getMessage ();
    }

    /**
     * Message log method of the error handler.
     * @param level the LoggerLevel to use to log the exception.
     * @param ex The SAXParseException that needs to be logged.
     */
    private void log (LoggerLevel level, SAXParseException ex)
    {
        logger.log (level, generateMessage (ex));

        // Check for nested exception SAXException
        if (logger.isDebugEnabled ())
        {
            if (ex.getException () != null)
            {
                logger.debug (generateDebugMessage (ex.getException ()), ex.getException ());
            }
        }
    }

    /**
     * Warning Method of the error handler.
     * This method gets called with Warnings generated from
     * the calling SAX or DOM parser.
     * @param ex The SAXParseException that needs to be logged.
     * @throws org.xml.sax.SAXException may get thrown based on
     * the chained error handler logic.
     */
    public void warning (SAXParseException ex)
    throws  SAXException
    {
        // Logging happens before delegation, so the message is written even if the chained handler
        // throws and stops the parse. Without a chained handler nothing is thrown.
        log (warnLevel, ex);
        if (chainedHandler != null)
        {
            chainedHandler.warning (ex);
        }
    }

    /**
     * Error Method of the error handler.
     * This method gets called with Errors generated from
     * the calling SAX or DOM parser.
     * @param ex The SAXParseException that needs to be logged.
     * @throws org.xml.sax.SAXException may get thrown based on
     * the chained error handler logic.
     */
    public void error (SAXParseException ex)
    throws  SAXException
    {
        // Same order as for warnings: log first, then let the chained handler decide whether to
        // throw.
        log (errorLevel, ex);
        if  (chainedHandler != null)
        {
            chainedHandler.error (ex);
        }
    }

    /**
     * Fatal Error Method of the error handler.
     * This method gets called with Fatal Errors generated from
     * the calling SAX or DOM parser.
     * @param ex The SAXParseException that needs to be logged.
     * @throws org.xml.sax.SAXException may get thrown based on
     * the chained error handler logic.
     */
    public void fatalError (SAXParseException ex)
    throws  SAXException
    {
        // Logged at fatalErrorLevel, which is ERROR unless setLoggerLevels changed it.
        log (fatalErrorLevel, ex);
        if  (chainedHandler != null)
        {
            chainedHandler.fatalError (ex);
        }
    }


}

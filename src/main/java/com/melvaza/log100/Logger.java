package com.melvaza.log100;

/**
 * Logger interface of log100.  Applications log through this interface;
 * the implementation in use (e.g. Log4JLogger) is handed out by LoggerFactory.
 */

public interface Logger
{
    public void assertLog (boolean assertion, String msg);

    /**
     * Lets a caller skip building an expensive debug message when debug output is off.
     */
    public boolean isDebugEnabled ();

    public void debug (Object message);

    public void debug (Object message, Throwable t);

    public void error (Object message);

    public void error (Object message, Throwable t);

    public void fatal (Object message);

    public void fatal (Object message, Throwable t);

    public void info (Object message);

    public void info (Object message, Throwable t);

    public void warn (Object message);

    public void warn (Object message, Throwable t);

    /**
     * These two forms take the level as an argument, so a caller can pick it at run time instead
     * of calling one of the fixed-level methods above.
     */
    public void log (LoggerLevel level, Object message);

    public void log (LoggerLevel level, Object message, Throwable t);
}

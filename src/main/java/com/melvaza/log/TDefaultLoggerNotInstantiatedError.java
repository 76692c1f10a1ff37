package com.melvaza.log;

/**
 * TDefaultLoggerNotInstantiatedError is an error const-
 * ructed with a message saying "Default Logger was not
 * instantiated.  Use TLogger.setDefaultLogWriter().
 */
public class TDefaultLoggerNotInstantiatedError extends Error
{

    public TDefaultLoggerNotInstantiatedError() {
	    super();
	    fMsg = "Default Logger was not instantiated.  " +
	           "Use TLogger.setDefaultLogWriter()";
    }

    public TDefaultLoggerNotInstantiatedError(String msg) {
	    super();
	    fMsg = msg;
    }

    private String fMsg = null;

    /**
     * super() gets no message, so getMessage() returns null and only toString returns this text.
     */
    public String toString() { return fMsg; }

}

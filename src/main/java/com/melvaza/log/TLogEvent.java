package com.melvaza.log;

import java.util.Date;
import java.util.Locale;

/**
 * <b>TLogEvent</b> is an abstract base class that is used to create an
 * object that is intended to be a representation of a specific
 * log request.  Immutable getters are used to retrieve
 * the intrinsic data of a log event.  An abstract method is declared that is
 * intended to package the part of the event data that makes up a message that
 * is meant to be written to a A/R/C&apos;s log file.  Each specification of the
 * getter is to return the message string associated with this object.
 */
public abstract class TLogEvent
{
    protected Class fSourceClass = null;
    protected String fSourceMethodName = null;
    protected Date fDate = null;
    /**
     * Holds a TLogClass bit. TFileLogWriter.logEvent ANDs it with the log mode.
     */
    protected int fLogMessageClass = 0;

    /**
     * base constructor
     */
    public TLogEvent(Class srcClass, String srcMethod, int messageClass)
    {
        super();
        // There are no null checks, so the source class and method name are kept as given.
        fSourceClass = srcClass;
        fSourceMethodName = srcMethod;
        fLogMessageClass = messageClass;
        // The timestamp is taken at construction, not when the event is written, so queued events
        // keep their creation time.
        fDate = new Date();
    }

    /**
     * Immutable getter, returns the log message class integer code
     * that represents the kind of message that the object is associated with.
     *
     * @return int the log message class integer associated with this object
     * @see TLogClass
     */

    public int getMessageClass() { return fLogMessageClass; }
    /**
     * Immutable getter, returns the class object (reference) that is
     * responsible for the construction of this TLogEvent object.
     *
     * @return Class by reference, the responsible Class instance
     */
    public Class getSourceClass() { return fSourceClass; }
    /**
     * Immutable getter, returns the method name that is responsible for
     * the construction of this TLogEvent object.
     *
     * @return String the method name that is responsible for this object&apos;s
     * creation
     */
    public String getSourceMethodName() { return fSourceMethodName; }
    /**
     * Immutable getter, returns the date this object is constructed
     * as a date object.
     *
     * @return Date a date object set to the date/time this object is constructed
     */
    public Date Date() { return fDate; }
    /**
     * Abstract message that is intended to return a message string based upon
     * the locale provided
     *
     * @return String a log message string that is based upon the data members of
     * the TLogEvent based object that is to be a representation of the log event
     * based upon locale
     */
    public abstract String getMessageString(Locale locale);

}

package com.melvaza.log;

import java.util.Locale;

/**
 * <b>TLogFormat</b> is an abstract base class responsible for creating log file event
 * format strings for clt05 logging classes.
 */
public abstract class TLogFormat
{
    /**
     * The default locale is read when the formatter is created. Later changes to the default do
     * not affect it.
     */
    protected Locale fLocale = Locale.getDefault();
    /**
     * Stored for subclasses. Nothing in this class reads it.
     */
    protected int fLogMode = TLogMode.MODE_NORMAL;

    public TLogFormat() {
    }

    /**
     * format method intended to create a log file string
     * based upon a provided TLogEvent object
     *
     * @param logEvent is a reference to the TLogEvent object to be formated
     * intended to result in a string used in a log file
     * @return String a formated string representation of the provided TLogEvent
     * object.
     * @see TLogEvent
     */

    public abstract String format(TLogEvent logEvent);

    public void setLocale(Locale locale) { fLocale = locale; }

    public Locale getLocale() { return fLocale; }

    public void setLogMode(int logMode) { fLogMode = logMode; }
}

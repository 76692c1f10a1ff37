package com.melvaza.log;

import java.util.Locale;

/**
 * <b>TLogMessage</b> is used to get a log message from a simple string
 * based upon the locale identified.
 */
public class TLogMessage extends TLogEvent {

    /** Log message */
    protected String fLogMessage = null;

    /**
     * Construcor of TLogMessage from preformatted string.
     *
     * @param logMessage is the logging message string for this object.
     * @param srcClass is the Class that is responsible for the construction
     * of this object.
     */

    public TLogMessage(String logMessage, Class srcClass, String srcMethodName, int messageClass) {
        super(srcClass, srcMethodName, messageClass);
        // The message is stored as given. getMessageString ignores the locale and returns it
        // unchanged, including null.
        fLogMessage = logMessage;
    }

    /**
     * returns the log message string
     *
     * @return String is the log message string
     */
    public String getMessage() { return fLogMessage; }
    /**
     * returns the intended placed for an internationalized message
     * but due the simple nature of this message it is only a straight through.
     *
     * @return String is the log message string
     */
    public String getMessageString(Locale locale) { return fLogMessage; }

}

package com.melvaza.report100.config;

import com.melvaza.cd.util.TUserMessage;
import com.melvaza.report100.TEventReportingException;

import java.util.Locale;

/**
 * Represents configuration and initialization failures in the event reporting framework.
 */
public class TConfigurationException extends TEventReportingException {

    /**
     * Create an exception with the default configuration message.
     */
    public TConfigurationException() {
        // Call the base class constructor with our ID.
        super(new TUserMessage(kMessageId, kResourceBundle));
    }

    /**
     * Create an exception with the default configuration message and a cause.
     */
    public TConfigurationException(Throwable ex) {
        // Call the base class constructor with our ID.
        super(new TUserMessage(kMessageId, kResourceBundle), ex);
    }

    /**
     * Create an exception with the given message.
     */
    public TConfigurationException(TUserMessage message) {
        // The caller's message replaces the default text looked up by kMessageId.
        super(message);
    }

    /**
     * Create an exception with the given message and a cause.
     */
    public TConfigurationException(TUserMessage message, Throwable ex) {
        // The cause is passed to the base class along with the caller's message.
        super(message, ex);
    }

    /**
     * @see com.melvaza.report100.TEventReportingException#getLocalizedMessage()
     */
    public String getLocalizedMessage() {
        // The text is resolved with the JVM default locale at each call, so changing the default
        // locale changes the result.
        return GetLocalizedMessage(Locale.getDefault());
    }

    // PROTECTED CONSTANTS

    /** The resource bundle where the message text is defined. */
    protected static final String kResourceBundle = "com/melvaza/report100/config/exceptionstrings";

    // PRIVATE CONSTANTS

    /** The message id of the localized string describing the exception type. */
    private static final String kMessageId = "com.melvaza.report100.config.TConfigurationException";

}

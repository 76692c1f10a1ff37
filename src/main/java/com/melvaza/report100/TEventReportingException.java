package com.melvaza.report100;

import com.melvaza.cd.util.TException;
import com.melvaza.cd.util.TUserMessage;

import java.util.Locale;

/**
 * Base class for all <code>EventReporting</code> exceptions.
 *
 * 
 */
public class TEventReportingException extends TException
{
    /**
     * The resource bundle from which user messages are taken.
     */
    protected static final String kResourceBundle =
        "com/melvaza/report100/exceptionstrings";

    /**
     * Creates a <code>TEventReportingException</code>.
     */
    public TEventReportingException()
    {
        // Uses this class's generic message from the bundle, with no arguments.
        super(new TUserMessage(kMessageId, kResourceBundle));
    }

    /**
     * Creates a <code>TEventReportingException</code> with a <i>root cause</i>.
     *
     * @param t the root cause of the exception
     */
    public TEventReportingException(Throwable t)
    {
        // The cause is kept, but the message is still this class's generic one, not the cause's
        // message.
        super(new TUserMessage(kMessageId, kResourceBundle), t);
    }

    /**
     * Creates a <code>TEventReportingException</code> with a
     * specified <code>TUserMessage</code>. The exception message
     * returned by <code>getMessage</code> is not localized.
     *
     * @param usrMsg the user message object
     * @see #getLocalizedMessage
     */
    protected TEventReportingException(TUserMessage usrMsg)
    {
        // For subclasses that supply their own message id and arguments from the shared bundle.
        super(usrMsg);
    }

    /**
     * Creates a <code>TEventReportingException</code> with a specified
     * <code>TUserMessage</code> and a <i>root cause</i>. The exception
     * message returned by <code>getMessage</code> is not localized.
     *
     * @param usrMsg the user message object
     * @param t the root cause of the exception
     * @see #getLocalizedMessage
     */
    protected TEventReportingException(TUserMessage usrMsg, Throwable t)
    {
        super(usrMsg, t);
    }

    /**
     * Creates a <code>TEventReportingException</code> with a
     * specified message. The exception message returned by
     * <code>getMessage</code> is not localized.
     *
     * @param msg the exception message
     * @see #getLocalizedMessage
     */
    protected TEventReportingException(String msg)
    {
        // String constructors bypass the bundle, so their message is whatever text is passed in.
        super(msg);
    }

    /**
     * Creates a <code>TEventReportingException</code> with a specified
     * message and a <i>root cause</i>. The exception message returned by
     * <code>getMessage</code> is not localized.
     *
     * @param msg the exception message
     * @param t the root cause of the exception
     * @see #getLocalizedMessage
     */
    protected TEventReportingException(String msg, Throwable t)
    {
        super(msg, t);
    }

    /**
     * Returns the detail message of this exception, localized for the
     * default locale.
     *
     * @return the localized detail message of this
     */
    public String getLocalizedMessage()
    {
        // The default locale is read at each call, not at construction, so a later change of
        // default locale changes the result.
        return GetLocalizedMessage(Locale.getDefault());
    }

    /**
     * Private, so each subclass declares its own kMessageId. A subclass constant with the same
     * name hides this one and does not replace it here.
     */
    private static final String kMessageId =
        "com.melvaza.report100.TEventReportingException";
}

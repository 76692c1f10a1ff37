package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception class signifying that an instance of a
 * <code>TExceptionListener</code> class threw an exception.
 *
 * 
 */
public class TExceptionListenerException extends TEventReportingException
{
    /**
     * Creates a <code>TExceptionListenerException</code>.
     *
     * @param listenerClass the class name of the listener
     * @param connectionName the name of the connection
     * @param e the root cause of the exception
     */
    public TExceptionListenerException(String listenerClass,
                                       String connectionName,
                                       Exception e)
    {
        // The listener class comes first and the connection name second. This order must match the
        // argument positions in the bundle message. The listener's exception is kept as the cause.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { listenerClass, connectionName }),
              e);
        // Stored so handlers can get both names without parsing the message text.
        fListenerClass = listenerClass;
        fConnectionName = connectionName;
    }

    /**
     * Returns the class name of the listener.
     *
     * @return the class name
     */
    public String getListenerClass()
    {
        return fListenerClass;
    }

    /**
     * Returns the name of the connection.
     *
     * @return the connection name
     */
    public String getConnectionName()
    {
        return fConnectionName;
    }

    private String fListenerClass;
    private String fConnectionName;
    private static final String kMessageId =
        "com.melvaza.report100.TExceptionListenerException";
}

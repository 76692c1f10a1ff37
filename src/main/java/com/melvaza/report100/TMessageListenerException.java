package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception class signifying that an instance of a
 * <code>TMessageListener</code> class threw an exception.
 *
 * 
 */
public class TMessageListenerException extends TEventReportingException
{
    /**
     * Creates a <code>TMessageListenerException</code>.
     *
     * @param listenerClass the class name of the listener
     * @param subscriberName the name of the subscriber
     * @param e the root cause of the exception
     */
    public TMessageListenerException(String listenerClass,
                                     String subscriberName,
                                     Exception e)
    {
        // The listener class comes first and the subscriber name second. This order must match the
        // argument positions in the bundle message. The listener's exception is kept as the cause.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { listenerClass, subscriberName }),
              e);
        // Stored so handlers can get both names without parsing the message text.
        fListenerClass = listenerClass;
        fSubscriberName = subscriberName;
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
     * Returns the name of the subscriber.
     *
     * @return the subscriber name
     */
    public String getSubscriberName()
    {
        return fSubscriberName;
    }

    private String fListenerClass;
    private String fSubscriberName;
    private static final String kMessageId =
        "com.melvaza.report100.TMessageListenerException";
}

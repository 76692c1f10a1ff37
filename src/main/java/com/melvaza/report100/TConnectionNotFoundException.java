package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception signifying that a named connection does not exist.
 *
 * 
 */
public class TConnectionNotFoundException extends TResourceNotFoundException
{
    /**
     * Creates a <code>TConnectionNotFoundException</code>.
     *
     * @param connectionName the name of the connection
     */
    public TConnectionNotFoundException(String connectionName)
    {
        // The message is looked up in the shared bundle under this class's name, with the
        // connection name as the only message argument.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { connectionName }));
        // Kept separately so handlers can read the name without parsing the message text.
        fConnectionName = connectionName;
    }

    /**
     * Returns the name of the connection, that was not found.
     *
     * @return the connection name
     */
    public String getConnectionName()
    {
        return fConnectionName;
    }

    private String fConnectionName;
    private static final String kMessageId =
        "com.melvaza.report100.TConnectionNotFoundException";
}

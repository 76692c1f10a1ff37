package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception signifying that a named session does not exist.
 *
 * 
 */
public class TSessionNotFoundException extends TResourceNotFoundException
{
    /**
     * Creates a <code>TSessionNotFoundException</code>.
     *
     * @param sessionName the name of the session
     */
    public TSessionNotFoundException(String sessionName)
    {
        // The message is looked up in the shared bundle under this class's name, with the session
        // name as the only argument.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { sessionName }));
        // Kept separately so handlers can read the name without parsing the message text.
        fSessionName = sessionName;
    }

    /**
     * Returns the name of the session, that was not found.
     *
     * @return the session name
     */
    public String getSessionName()
    {
        return fSessionName;
    }

    private String fSessionName;
    private static final String kMessageId =
        "com.melvaza.report100.TSessionNotFoundException";
}

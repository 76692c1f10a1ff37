package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception signifying that a session for a named publisher does not
 * exist.
 *
 * 
 */
public class TPublisherSessionNotFoundException
    extends TResourceNotFoundException
{
    /**
     * Creates a <code>TPublisherSessionNotFoundException</code>.
     *
     * @param publisherName the name of the publisher
     */
    public TPublisherSessionNotFoundException(String publisherName)
    {
        // The message id differs from TPublisherNotFoundException's, so the text can say that the
        // session, not the publisher, is missing.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { publisherName }));
        // Kept separately so handlers can read the name without parsing the message text.
        fPublisherName = publisherName;
    }

    /**
     * Returns the name of the publisher, the session for which was not found.
     *
     * @return the publisher name
     */
    public String getPublisherName()
    {
        return fPublisherName;
    }

    private String fPublisherName;
    private static final String kMessageId =
        "com.melvaza.report100.TPublisherSessionNotFoundException";
}

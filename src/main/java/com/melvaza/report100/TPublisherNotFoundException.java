package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception signifying that a named publisher does not exist.
 *
 * 
 */
public class TPublisherNotFoundException extends TResourceNotFoundException
{
    /**
     * Creates a <code>TPublisherNotFoundException</code>.
     *
     * @param publisherName the name of the publisher
     */
    public TPublisherNotFoundException(String publisherName)
    {
        // The message is looked up in the shared bundle under this class's name, with the
        // publisher name as the only argument.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { publisherName }));
        // Kept separately so handlers can read the name without parsing the message text.
        fPublisherName = publisherName;
    }

    /**
     * Returns the name of the publisher, that was not found.
     *
     * @return the publisher name
     */
    public String getPublisherName()
    {
        return fPublisherName;
    }

    private String fPublisherName;
    private static final String kMessageId =
        "com.melvaza.report100.TPublisherNotFoundException";
}

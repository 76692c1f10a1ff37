package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Exception signifying that a named log writer does not exist.
 *
 * 
 */
public class TLogWriterNotFoundException extends TResourceNotFoundException
{
    /**
     * Creates a <code>TLogWriterNotFoundException</code>.
     *
     * @param logWriterName the name of the log writer
     */
    public TLogWriterNotFoundException(String logWriterName)
    {
        // The message is looked up in the shared bundle under this class's name, with the writer
        // name as the only argument.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle,
                               new Object[] { logWriterName }));
        // Kept separately so handlers can read the name without parsing the message text.
        fLogWriterName = logWriterName;
    }

    /**
     * Returns the name of the log writer, that was not found.
     *
     * @return the log writer name
     */
    public String getLogWriterName()
    {
        return fLogWriterName;
    }

    private String fLogWriterName;
    private static final String kMessageId =
        "com.melvaza.report100.TLogWriterNotFoundException";
}

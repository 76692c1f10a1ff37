package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

/**
 * Base class of <code>TEventReportingException</code> for not found resources.
 * Use one of the subclasses to describe what kind of resource could not be 
 * found.
 * 
 */
public class TResourceNotFoundException extends TEventReportingException
{

    /**
     * Creates a <code>TResourceNotFoundException</code>.
     * Subclasses will be able to provide a <code>TUserMessage</code> object.
     * 
     * @param msg The <code>TUserMEssage</code> object holding message and
     * resource file information.
     */
    public TResourceNotFoundException(TUserMessage msg)
    {
        // Public, unlike the matching base constructor, so subclasses in any package can pass
        // their own message id and arguments.
        super(msg);
    }

    /**
     * Creates a <code>TResourceNotFoundException</code> with default 
     *  <code>TUserMessage</code>.
     */
    public TResourceNotFoundException()
    {
        // The generic message for when the kind of missing resource is not known. It takes no name
        // argument.
        super(new TUserMessage(kMessageId,
                               TEventReportingException.kResourceBundle));
    }

    private static final String kMessageId =
        "com.melvaza.report100.TResourceNotFoundException";
}

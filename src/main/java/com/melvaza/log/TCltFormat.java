package com.melvaza.log;

import java.util.Locale;

/**
 * TCltFormat is an instance of TLogFormat that formats its log
 * messages getting their string representation directly from the
 * TLogEvent object.
 */
public class TCltFormat extends TLogFormat
{

    /**
     *  is a concrete implementation of TLogFormat that formats a TLogEvent's
     *  message utilizing the message's associated locale.
     */

    public TCltFormat() {
        super();
    }

    /** Constructor for TCltFormat using arbitrary locale.
     *
     * @param locale A Locale to localize the message.
     * @see Locale
     */
    public TCltFormat(Locale locale) {
	    super();
	    // The locale is stored as given and later handed to getMessageString.
	    setLocale(locale);
    }

    /**
     * Formatter for TLogEvent: getMessageString(fLocale)
     */
    public String format(TLogEvent logEvent) {
	    // Uses the formatter's locale, which defaults to Locale.getDefault(). The log mode plays
	    // no part.
	    return logEvent.getMessageString(fLocale);
    }

}

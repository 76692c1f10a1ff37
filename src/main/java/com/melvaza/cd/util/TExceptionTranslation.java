package com.melvaza.cd.util;

import java.util.Locale;

/**
 * Allows you to translate an exception into a localized, user friendly
 * message. Exceptions should always be based on TUserException.
 */
public class TExceptionTranslation {
    /**
     * Returns the translation for the specified locale.
     */
    public static TExceptionTranslation GetExceptionTranslation(final Locale locale) {
        // A new translation, with a newly loaded bundle, is built on every call; nothing is
        // cached.
        return new TExceptionTranslation(locale);
    }

    /**
     * Creates a exception translation object for the specified locale.
     */
    public TExceptionTranslation(final Locale locale) {
        fLocale = locale;
        // Every translation reads the same fixed bundle; only the locale varies.
        fStringResource =
            new TStringResource(
                "com.melvaza.sharedutils100.exceptionstrings",
                locale);
    }

    /**
     * Translates this exception into a localized user message.
     * In the case of user exceptions, this is just the localized version
     * of the message. In the case of programming errors, this is a user
     * friendly message that hints at what the problem is.
     */
    public String Translate(final Throwable t) {
        // Order of sources: the TException user message, then getLocalizedMessage(), then
        // getMessage(). An empty string counts as missing at each step.
        String msg = null;

        // Get it from the TException, if it comes from there.
        if (t instanceof TException) {
            msg = ((TException) t).GetLocalizedMessage(fLocale);
        }

        // In some cases, getLocalizedMessage returns an empty string.  This
        // can confuse the rest of the method, so convert it to null.
        if (msg != null && msg.length() == 0) {
            msg = null;
        }

        // If we didn't get a localized message, get one the "normal" way, via
        // getLocalizedMessage or getMessage.
        if (msg == null) {
            msg = t.getLocalizedMessage();
            if (msg != null && msg.length() == 0) {
                msg = null;
            }
        }

        if (msg == null) {
            msg = t.getMessage();
        }

        // It does not appear to have been a user exception, so modify the
        // default message so the user will think it was (e.g. embed it is a
        // sentence).
        if (!(t instanceof TRuntimeException) && !(t instanceof TUserException)) {
            // Look up the string in the exception translation resource
            // We add a key using a parameterized string.
            final String userMsg = fStringResource.GetString(t.getClass().getName(), new String[] { msg });

            // A missing key does not give an empty string: GetString returns the class name
            // followed by " - " and the message. Only an entry that formats to empty text reaches
            // this branch.
            if (userMsg.length() == 0) {
                if (msg.length() != 0) {
                    return msg;
                } // Leave msg as is
                return t.getClass().getName();
            }
            return userMsg;
        }

        // TRuntimeException and TUserException messages are returned as is, without a sentence
        // wrapper.
        return msg;
    }

    private Locale fLocale;
    private TStringResource fStringResource;
}

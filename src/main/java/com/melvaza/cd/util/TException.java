package com.melvaza.cd.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Base class for application exceptions that may carry a localizable
 * user message and an original (wrapped) exception.
 */
public class TException extends Exception {
    /**
     * The message is stored only through super(msg); the wrapped exception is not set as the
     * cause, so getCause() does not return it.
     */
    public TException(final String msg) {
        super(msg);
    }

    public TException(final String msg, final Throwable originalException) {
        super(msg);
        fOriginalException = originalException;
    }

    public TException(final TUserMessage userMessage) {
        // The message ID becomes the plain exception message, so getMessage() returns the ID, not
        // the localized text.
        super(userMessage.GetMessageID());
        fUserMessage = userMessage;
    }

    public TException(
        final TUserMessage userMessage,
        final Throwable originalException) {
        super(userMessage.GetMessageID());
        fUserMessage = userMessage;
        fOriginalException = originalException;
    }

    /**
     * This is useful if the exception wraps up another inner exception
     * and you don't want to give up access to the inner exception.
     */
    public void SetOriginalException(final Throwable originalException) {
        fOriginalException = originalException;
    }

    public Throwable GetOriginalException() {
        return fOriginalException;
    }

    /**
     * Without a user message this falls back to getLocalizedMessage(), and the locale argument is
     * ignored.
     */
    public String GetLocalizedMessage(final Locale locale) {
        return fUserMessage == null
            ? getLocalizedMessage()
            : fUserMessage.GetLocalizedMessage(locale);
    }

    /**
     * The wrapped exception is not the cause, so the standard trace would omit it; its trace is
     * printed right after this one.
     */
    public void printStackTrace() {
        super.printStackTrace();
        if (fOriginalException != null) {
            fOriginalException.printStackTrace();
        }
    }

    public void printStackTrace(final PrintStream s) {
        super.printStackTrace(s);
        if (fOriginalException != null) {
            fOriginalException.printStackTrace(s);
        }
    }

    public void printStackTrace(final PrintWriter w) {
        super.printStackTrace(w);
        if (fOriginalException != null) {
            fOriginalException.printStackTrace(w);
        }
    }

    private Throwable fOriginalException = null;
    private TUserMessage fUserMessage = null;
}

/*
 * Marks exceptions whose message is meant for users, so TExceptionTranslation returns it
 * unchanged.
 */
package com.melvaza.cd.util;

public class TUserException extends TException {
    /**
     * Protected constructors: only subclasses create these.
     */
    protected TUserException(final String msg) {
        super(msg);
    }

    protected TUserException(final TUserMessage userMessage) {
        super(userMessage);
    }

    protected TUserException(
        final TUserMessage userMessage,
        final Throwable originalException) {
        super(userMessage, originalException);
    }
}

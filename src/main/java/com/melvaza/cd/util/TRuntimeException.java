package com.melvaza.cd.util;

/**
 * This is the unchecked counterpart of TException, with no user message. The wrapped exception is
 * only stored; it is neither set as the cause nor printed with the stack trace.
 */
public class TRuntimeException extends RuntimeException {
    public TRuntimeException(final String msg) {
        super(msg);
    }

    public TRuntimeException(final String msg, final Throwable originalException) {
        super(msg);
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

    private Throwable fOriginalException = null;
}

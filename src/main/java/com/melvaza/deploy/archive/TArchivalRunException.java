package com.melvaza.deploy.archive;

/**
 * <code>TArchivalRunException</code> error class for
 * {@link com.melvaza.deploy.archive.TArchivalRun}. Naming convention is "kARE_xxxx" where
 * xxxx describes the error.
 * <code>TArchivalRunException</code> is derived from TArExceptionBase.
 */

public class TArchivalRunException
    extends TArExceptionBase
{
    /**
    * Default kARE_Unknown exception.
    */
    public static final int kARE_Unknown    = 0;

    /** The exception is a result of a conflict with another active job. */
    public static final int kARE_Conflict   = 1;

    /** The exception is a result of not being able to create a workflow. */
    public static final int kARE_Workflow   = 2;
    
    /** The archival policy to run with does not exist. */
    public static final int kARE_POLICY_NOT_EXIST   = 3;

    /**
     * Construct an exception with a message.
     * @param s The text message associated with the exception, not localized.
     * @param errCode The error code.
    */
    public TArchivalRunException(String s, int errCode)
    {
        // errCode should be one of the kARE_ constants, e.g. kARE_Conflict when TArchivalRun.start
        // finds overlapping editions; it is passed on to TArExceptionBase.
        super(s, errCode);
    }

    /**
     * Construct an exception with a message and previous exception.
     * @param s The text message associated with the exception, not localized.
     * @param e The previous exception.
     * @param errCode The error code.
    */
    public TArchivalRunException(String s, Throwable e, int errCode)
    {
        // Passes the previous exception e and the code on to TArExceptionBase, so the underlying
        // failure travels with this one.
        super(s, e, errCode);
    }
}

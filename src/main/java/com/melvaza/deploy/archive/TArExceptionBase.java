/*
 * Checked exception base that carries an integer error code next to the message; the code is set
 * at construction and can be replaced later through setErrCode.
 */
package com.melvaza.deploy.archive;

public class TArExceptionBase extends Exception
{
    private int fErrCode;

    public TArExceptionBase( final String message, final int errCode ) {
        super(message );
        setErrCode( errCode );
    }

    public TArExceptionBase(final String message, final Throwable cause, final int errCode ) {
        super(message, cause );
        setErrCode( errCode );
    }

    public int getErrCode() {
        return fErrCode;
    }

    public void setErrCode(final int errCode) {
        this.fErrCode = errCode;
    }

}

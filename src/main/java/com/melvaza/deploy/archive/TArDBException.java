/*
 * Checked archive database exception that pairs a message with one of the integer error codes
 * below; the code is stored in the base class and read back from there.
 */
package com.melvaza.deploy.archive;

public class TArDBException extends TArExceptionBase {

       // Error codes identifying exception types
        public static final int kARE_Unknown = 0;
        public static final int kADE_SQL = 1;
        public static final int kADE_Connection = 2;
        public static final int kADE_Conversion = 3;

        public TArDBException(final String message, final int errCode) {
            super(message, errCode);
    }

        public TArDBException(final String message, final Throwable cause, final int errCode) {
            super(message, cause, errCode);
    }

}

package com.melvaza.config100;

import java.io.Serializable;

/**
 * 
 * Configuration exception base class.
 *
 */
public class TConfigBaseException extends Exception implements Serializable
{
        /**
         * Exception class values
         */
        public final static int kExceptionUnknown  = 0  ;
        public final static int kExceptionError    = 1  ;
        public final static int kExceptionWarning  = 2  ;

        /**
         * Stays kExceptionUnknown unless the constructor receives kExceptionError or
         * kExceptionWarning.
         */
        private int fExceptionClass = kExceptionUnknown ;
        private String fMsgKey;
        private Object [] fParms;
        private String fDetails;

        /**
         * Constructor that initializes the exception object.
         * @param excepClass : exception type
         * @param msgKey : message key
         * @param parms  : message parameters (Object [])
         */
        public TConfigBaseException( int excepClass, String msgKey, Object [] parms )
        {
            this(excepClass, msgKey, parms, null);
        }

        /**
         * Constructor that initializes the exception object.
         * @param excepClass : exception type
         * @param msgKey : message key
         * @param parms  : message parameters (Object [])
         * @param details: message details
         */
        public TConfigBaseException( int excepClass, String msgKey, Object [] parms, String details )
        {
                // The key becomes the Throwable message, so getMessage returns the key rather than
                // formatted text.
                super(msgKey);

                // Any other class value, such as 5 or a negative number, is dropped and
                // kExceptionUnknown is kept.
                if ( excepClass == TConfigBaseException.kExceptionWarning  ||
                     excepClass == TConfigBaseException.kExceptionError )  {
                        this.fExceptionClass = excepClass ;
                }

                this.fMsgKey = msgKey;

                // set the exception details
                this.setDetails(details);

                this.fParms = parms;
        }

    /**
     * setDetails:
     * Appends to the message details.
     * @param details: message details
     */
    public void setDetails( String details )
    {
        // Appends with no separator, so details "a" then "b" give "ab". A null argument never
        // clears existing details, but the first call may store null.
        if ( this.fDetails == null ) {
            this.fDetails = details ;
        }
        else if ( details != null ) {
            this.fDetails = this.fDetails.concat( details ) ;
        }
    }

        /**
         * getDetails
     * @return details of the message
         */
    public String getDetails()
    {
        return this.fDetails ;
    }

        /**
         * getExceptionClass:
         * @return exception base class val
         */
        public int getExceptionClass()
        {
            return this.fExceptionClass ;
        }
        /**
         * getExceptionClassString:
         * @return exception class string
         */
        public String getExceptionClassString()
        {
            // Gives the number as text, for example "1" for an error, not a name.
            return Integer.toString (this.fExceptionClass);
        }
        /**
         * getMsgKey:
         * @return message key
         */
        public String getMsgKey()
        {
            return this.fMsgKey ;
        }
        
        /**
         * getParms:
         * return error message parameters
         */
        public Object [] getParms()
        {
            // Returns the stored array itself, so changes the caller makes to it are seen by this
            // exception.
            return this.fParms ;
        }

        /**
         * toString:
         * Converts the exception object to it's string representation.
     *
         * @return the exception object as for display purposes.
         */
    public String toString() {
            StringBuffer buf = new StringBuffer();

            buf.append ("message  : " + super.getMessage () + "\n");
            buf.append ("Class  : " + getExceptionClassString() + "\n");
            buf.append ("Details: " + getDetails() + "\n");

        return buf.toString();
    }

}

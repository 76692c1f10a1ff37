package com.melvaza.config100;

import java.io.Serializable;

public class TConfigErrorException extends TConfigBaseException
                                   implements Serializable
{
    /**
     * Constructor that initializes the exception object.
     * @param msgKey : message key
     * @param parms  : message parameters (Object [])
     */
    public TConfigErrorException( String msgKey, Object [] parms )
    {
        this(msgKey, parms, null);
    }

    /**
     * Constructor that initializes the exception object.
     * @param msgKey : message key
     * @param parms  : message parameters (Object [])
     * @param details: message details
     */
    public TConfigErrorException( String msgKey, Object [] parms, String details )
    {
        // Always classed as kExceptionError, so getExceptionClass returns 1 for every instance.
        super( TConfigBaseException.kExceptionError, msgKey, parms, details );
    }
}

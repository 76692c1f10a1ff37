package com.melvaza.config100;

import java.io.Serializable;

/**
 * 
 * Base class for configuration error handling support.
 *
 */
public class TConfigErrorBase implements Serializable
{
	/** error message text to use when a piece of data is null */
	private static final String kNullString    = "<null>" ;

	/** classification of the configuration error */
	protected int fMsgClass;

	/** error message key */
	protected String fMsgKey;

	/** error message */
	protected String fMsg;

	/** error message details */
	protected String fDetails ;
	
	/** error message parameters */
	protected Object [] fMsgParameters ;


	/**
	 * Constructor: initialize error object with a message.
	 * @param msgClass	the error classification
	 * @param msg		the error message text
	 */
	public TConfigErrorBase( int msgClass, String msg )
	{
		// No key is given, so msg is kept as the message text.
		this ( null, msgClass, msg, null, null);
	}

	/**
	 * Constructor: initialize error object with a message key.
	 * @param msgKey	the error message key
	 * @param msgClass	the error classification
	 * @param msg		the error message text
	 */
	public TConfigErrorBase( String msgKey, int msgClass, String msg)
	{
		this ( msgKey, msgClass, msg, null, null);
	}


	/**
	 * Constructor: initialize error object with message name and parameters
	 * @param msgKey	the error message key
	 * @param msgClass	the error classification
	 * @param msg		the error message text
	 * @param parms		the error message parms
	 */
	public TConfigErrorBase ( String msgKey, int msgClass, String msg, Object[] parms )
	{
		this( msgKey, msgClass, msg, parms, null );
	}

	/**
	 * Constructor: initialize error object with message name and parameters
	 * @param msgKey	the error message key
	 * @param msgClass	the error classification
	 * @param msg		the error message text
	 * @param parms
	 * @param details
	 */
	public TConfigErrorBase ( String msgKey, int msgClass, String msg, Object[] parms, String details )
	{
		this.setMsgKey( msgKey );
		this.setMsgClass( msgClass );
		// When a key is given, the message text is discarded and the details get the key as a
		// prefix. Key "K1" with details "x" gives "K1:x", and null details give "K1:null".
		if ( msgKey != null ) {
			this.setDetails( msgKey + ":" + details );
			this.setMsg( null );
		}
		else {
			this.setDetails( details );
			this.setMsg( msg );
		}
		this.setMsgParameters( parms );
	}


	/*************************
	 * Data access interface
	 */

	public String getDetails()
	{
		return this.fDetails;
	}
	public void setDetails( String details )
	{
		this.fDetails = details;
	}

	public int getMsgClass()
	{
		return this.fMsgClass;
	}
	public void setMsgClass( int msgClass )
	{
		this.fMsgClass = msgClass;
	}

	public String getMsgKey()
	{
		return this.fMsgKey;
	}
	public void setMsgKey( String msgKey )
	{
		this.fMsgKey = msgKey;
	}

	public String getMsg()
	{
		return this.fMsg;
	}
	public void setMsg( String msg )
	{
		this.fMsg = msg;
	}

	public Object [] getMsgParameters()
	{
		return this.fMsgParameters;
	}
	public void setMsgParameters ( Object [] parms )
	{
		// Stores the caller's array itself, not a copy; a null argument leaves the parameters
		// null.
		if ( parms != null ) {
			this.fMsgParameters = parms;
		}
		else {
			this.fMsgParameters = null;
		}
	}


	/**
	 * Convert the object to string representation
	 *
	 * @return the object to a string representation
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// Null fields print as "<null>", so the output always has all five lines.
		buf.append( "Message class: " + Integer.toString( this.fMsgClass ) + "\n" );

		buf.append( "Message key: " ) ;
		if ( this.fMsgKey != null ) {
			buf.append ( this.fMsgKey.toString() + "\n" );
		}
		else{
			buf.append( kNullString.toString() + "\n" );
		}

		buf.append( "Message    : " );
		if ( this.fMsg  != null ) {
			buf.append( this.fMsg .toString() + "\n" );
		}
		else{
			buf.append( kNullString.toString() + "\n" );
		}

		buf.append( "Parameters " );
		// Each parameter is preceded by ": ", so {"a", null} prints "Parameters : a: <null>".
		if( this.fMsgParameters != null ) {
			int arrSize = this.fMsgParameters.length ;
			for ( int iX=0; iX < arrSize; iX++ ) {
				buf.append( ": " );
				if ( this.fMsgParameters[iX] != null ) {
					String aString = this.fMsgParameters[iX].toString();
					buf.append ( aString );
				}
				else{
					buf.append( kNullString.toString() );
				}
			}
			buf.append ( "\n" ) ;
		}
		else{
			buf.append( kNullString.toString() + "\n" );
		}

		buf.append( "Details    : " );
		if ( this.fDetails != null ) {
			buf.append( this.fDetails.toString() + "\n" );
		}
		else{
			buf.append ( kNullString.toString() + "\n" );
		}
		
		return buf.toString();
	}
}

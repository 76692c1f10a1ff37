/*
 * Unchecked exception that Debug.assertLog throws when an assertion fails.
 */
package com.melvaza.config100;

public class EventException extends RuntimeException
{
	public EventException(String msg)
	{
		super( msg );
	}
}

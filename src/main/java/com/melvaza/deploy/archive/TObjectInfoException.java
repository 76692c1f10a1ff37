/*
 * Unchecked exception with a message and optional cause; TObjectInfo throws it for a malformed
 * object name.
 */
package com.melvaza.deploy.archive;

@SuppressWarnings("serial")
public class TObjectInfoException extends RuntimeException
{
  public TObjectInfoException(String message)
  {
    super(message);
  }
  public TObjectInfoException(String text, Throwable cause)
  {
    super(text, cause);    
  }

}

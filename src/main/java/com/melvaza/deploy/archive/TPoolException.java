package com.melvaza.deploy.archive;

/*
* Exception thrown by TObjectPool when a pooled object cannot be provided.
*/
@SuppressWarnings("serial")
public class TPoolException extends Exception
{
 
  /**
   * Used by TObjectPool.get to wrap the Throwable returned in place of a created object.
   */
  public TPoolException(String text, Throwable cause)
  {
    super(text, cause);    
  }
}

/*
 * Pool callbacks that build objects from arguments and dispose of them.
 */
package com.melvaza.deploy.archive;

public interface TObjectLifeCycleManager
{
  public Object create(Object[] args);
  public void dispose(Object object);
}

/*
 * Int codes for a role: sender or receiver, 0 unknown.
 */
package com.melvaza.deploy.adapters.od;

public interface TType
{
  public static final int	UNKNOWN_TYPE  = 0;
  public static final int	SENDER    	= 1;
  public static final int	RECEIVER  	= 2;
}

package com.melvaza.report100.config;

/**
 * 
 * The Temporary Topic Administered Object definition for a topic that is 
 * deleted when the client connection is terminated.
 */

public class TTemporaryTopic extends TNamedObject
{

	/**
	 * This type carries only the name inherited from TNamedObject.
	 */
	public TTemporaryTopic()
	{
	}

	public TTemporaryTopic(String name)
	{
		super(name);
	}

}

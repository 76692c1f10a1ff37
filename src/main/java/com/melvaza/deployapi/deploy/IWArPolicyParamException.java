/*
 * Exposes the archive policy-parameter exception in the API package, passing name and value
 * unchanged.
 */
package com.melvaza.deployapi.deploy;

import com.melvaza.deploy.archive.TArPolicyParamException;

public class IWArPolicyParamException extends TArPolicyParamException
	{
	public IWArPolicyParamException( String paramName, String value )
		{
		super( paramName, value );
		}
	}

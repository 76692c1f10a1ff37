package com.melvaza.deployapi.service;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/** Looks up an OpenDeploy service in an RMI registry. */
public class IWODService
	{
	/**
	 * @param descriptor a bound name on the local registry (e.g. "IWDeployService")
	 *        or "//host:port/name"; the local registry's port is 1099 unless the system
	 *        property od.rmi.port (the server's port setting) names another
	 */
	public static Object locate( String descriptor )
		throws IWODServiceLocator.UnknownServiceException,
			IWODServiceLocator.UnknownDescriptorException,
			RemoteException
		{
		String port = System.getProperty( "od.rmi.port" );
		try
			{
			// Only a bare name is sent to the local registry on od.rmi.port, and
			// "//host:port/name" is used as given. Without the property, Naming.lookup's defaults
			// apply.
			if( port != null && !descriptor.startsWith( "//" ) )
				return Naming.lookup( "//localhost:" + port + "/" + descriptor );
			return Naming.lookup( descriptor );
			}
		catch( MalformedURLException e )
			{
			// A malformed name becomes UnknownDescriptorException and an unbound one
			// UnknownServiceException. Other RemoteExceptions propagate unchanged.
			throw new IWODServiceLocator.UnknownDescriptorException( descriptor + ": " + e.getMessage() );
			}
		catch( NotBoundException e )
			{
			throw new IWODServiceLocator.UnknownServiceException( descriptor + ": " + e.getMessage() );
			}
		}
	}

package com.melvaza.deployapi.service;

/** Errors of an OpenDeploy service lookup. */
public class IWODServiceLocator
	{
	/** Nothing is bound under the name. */
	public static class UnknownServiceException extends Exception
		{
		/**
		 * A checked exception, so callers of a lookup must catch or declare it along with
		 * UnknownDescriptorException.
		 */
		public UnknownServiceException( String msg ) { super( msg ); }
		}

	/** The descriptor is not a valid service name or //host:port/name URL. */
	public static class UnknownDescriptorException extends Exception
		{
		public UnknownDescriptorException( String msg ) { super( msg ); }
		}
	}

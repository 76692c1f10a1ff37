package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection configuration for a session (see TConnectionFactory).
 * Sessions share connections. Connections may have an exception handler for 
 * managing failure recovery.
 * 
 * ClientID: According to the JMS spec, the client ID must be unique 
 * among all JMS clients to a JMS provider. It is used in conjunction 
 * with Durable Topic Subscribers. These subscribers 
 * have a client ID and a subscription name (see the TSubscriber element). 
 * There should only be one durable subscriber with a given ClientID 
 * and subscription name. If a durable subscriber is registered with a 
 * ClientID and subscription name and another subscriber with that 
 * ClientID and subscription name tries to subscribe, you will get an 
 * InvalidClientException (a subclass of JMSException). 
 */
public class TConnection extends TNamedObject {
	
	/** The password to use when creating connections from this connection factory. */
	private String fPassword;
	
	/** The exception listener that handles unrecoverable errors and does failure recovery. */
	private String fExceptionListener;
	
	/** The client id to be used by durable subscribers. */
	private String fClientId;
	
	/** The properties of this connection configuration. */
	private Map fProperties;
	
	/** The sessons to be created from this connection. */
	private Map fSessions;

	/** The username to use when creating connections from this connection factory. */
	private String fUsername;
	
	// CONSTRUCTORS
	
	/**
	 * Default contructor.
	 */
	public TConnection() {
		// The default constructor leaves the name unset. Both maps are created so the collection
		// getters return empty views, not null.
		fProperties = new HashMap();
		fSessions = new HashMap();
	}
	
	/**
	 * Create a named connection configuration.
	 * 
	 * @param name	The name of this instance.
	 */
	public TConnection(String name) {
		super(name);
		fProperties = new HashMap();
		fSessions = new HashMap();
	}
	
	// ACCESSORS

	/**
	 * Get the username to use when creating connections from this connection
	 * factory.
	 * 
	 * @return username or null if not set
	 */
	public String getUsername() {
		return fUsername;
	}
	
	/**
	 * Set the username to use when creating connections from this connection
	 * factory.
	 * 
	 * @param username to use or null if none needed
	 */
	public void setUsername(String username) {
		// Attributes are expanded once, when the value is set, and the getter returns the expanded
		// value.
		fUsername = TEventReportingConfig.expandAttributes(username);
	}	
	
	/**
	 * Get the password to use when creating connections from this connection factory.
	 * 
	 * @return password or null if not set
	 */
	public String getPassword() {
		return fPassword;
	}
	
	/**
	 * Set the password to use when creating connections from this connection factory.
	 * 
	 * @param password to use or null if none needed
	 */
	public void setPassword(String password) {
		// The password is expanded at set time, like the other string settings.
		fPassword = TEventReportingConfig.expandAttributes(password);
	}	
	
	/**
	 * Get the exception listener that handles unrecoverable errors and does failure recovery.
	 * 
	 * @return exception listener or null if not set
	 */
	public String getExceptionListener() {
		return fExceptionListener;
	}
	
	/**
	 * Set the exception listener that handles unrecoverable errors and does failure recovery.
	 * 
	 * @param exceptionListener to use or null if none needed
	 */
	public void setExceptionListener(String exceptionListener) {
		fExceptionListener = TEventReportingConfig.expandAttributes(exceptionListener);
	}	

	/**
	 * Get the client id to be used by durable subscribers.
	 * 
	 * @return client id or null if not set
	 */
	public String getClientId() {
		return fClientId;
	}
	
	/**
	 * Set the client id to be used by durable subscribers.
	 * 
	 * @param clientId to use or null if none needed
	 */
	public void setClientId(String clientId) {
		// This value is expanded at set time. Per the class comment, it must be unique per
		// provider when durable subscribers are used.
		fClientId = TEventReportingConfig.expandAttributes(clientId);
	}	
	
	/**
	 * Get the properties of this connection configuration.
	 * 
	 * @return a collection view of the properties
	 */
	public Collection getProperties() {
		// Returns a live view of the map values in no defined order; adding a property later
		// changes it.
		return fProperties.values();
	}

	/**
	 * Add a property to the connection configuration.
	 * 
	 * @param prop	The new property.
	 */
	public void addProperty(TProperty prop) {
		// Keyed by property name: adding a second property with the same name replaces the first.
		// prop must be non-null.
		fProperties.put(prop.getName(), prop);
	}
	
	/**
	 * Get a property of the connection configuration.
	 * 
	 * @param name	The property name.
	 * @return the named property or null
	 */
	public TProperty getProperty(String name) {
		return (TProperty)fProperties.get(name);
	}
	
	/**
	 * Get the sessions to be created from this connection.
	 * 
	 * @return a collection view of the sessions
	 */
	public Collection getSessions() {
		return fSessions.values();
	}

	/**
	 * Add a session to the connection configuration.
	 * 
	 * @param session	The new session.
	 */
	public void addSession(TSession session) {
		// Keyed by session name: a session with a name already present replaces the earlier one.
		fSessions.put(session.getName(), session);
	}
	
	/**
	 * Get a session of the connection configuration.
	 * 
	 * @param name	The session name.
	 * @return the named session or null
	 */
	public TSession getSession(String name) {
		return (TSession)fSessions.get(name);
	}
	
}

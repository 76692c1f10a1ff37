package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;

/**
 * Connection factory configuration objects. Connection Factories have connections, connections have sessions.
 */
public class TConnectionFactory extends TNamedObject {
	
	/** Name of an object implementing the TManagedConnectionFactory interface class in JNDI, or by a class name to be loaded by reflection using the default constructor. */
	private String fFactoryName;
	
	/** The connections. */
	private HashMap fConnections;
	
	/** The number of JNDI retries that this factory should do before surrendering. */
	private int fRetries;
	
	/** The JNDI retry wait time (in millis) that this factory should do between retries. */
	private int fWaitTime;
	
	// CONSTRUCTORS
	
	/** Default constructor. */
	public TConnectionFactory() {
		// Defaults: 5 retries, 10000 ms (10 s) between them. The factory name stays null until
		// set.
		fConnections = new HashMap();
		fRetries = 5;
		fWaitTime = 10000;
	}
	
	/**
	 * Create a named connection factory configuration.
	 * 
	 * @param name	The name of this instance, also used as the factory name.
	 */
	public TConnectionFactory(String name) {
		super(name);
		// The factory name defaults to the instance name and is stored as given, without the
		// attribute expansion setFactoryName applies.
		fFactoryName = name;
		fConnections = new HashMap();
		fRetries = 5;
		fWaitTime = 10000;
	}
	
	// ACCESSORS
	
	/**
	 * Get the factory name. 
	 * May be the name of the connection factory in JNDI or 
	 * the name of a TManagedConnectionFactory implementer 
	 * to be loaded by reflection.
	 * 
	 * @return factory name
	 */
	public String getFactoryName() {
		return fFactoryName;
	}
	
	/**
	 * Set the factory name. 
	 * May be the name of the connection factory in JNDI or 
	 * the name of a TManagedConnectionFactory implementer 
	 * to be loaded by reflection.
	 * 
	 * @param factoryName	The name to set.
	 */
	public void setFactoryName(String factoryName) {
		fFactoryName = TEventReportingConfig.expandAttributes(factoryName);
	}

	/**
	 * Get the connections of this connection factory.
	 * 
	 * @return a collection view of the connections
	 */
	public Collection getConnections() {
		// Returns a live view in no defined order.
		return fConnections.values();
	}

	/**
	 * Add a connection to the connection configuration.
	 * 
	 * @param connection	The new connection.
	 */
	public void addConnection(TConnection connection) {
		// Keyed by connection name: a duplicate name replaces the earlier connection.
		fConnections.put(connection.getName(), connection);
	}
	
	/**
	 * Get a connection of the connection configuration.
	 * 
	 * @param name	The connection name.
	 * @return the named connection or null
	 */
	public TConnection getConnection(String name) {
		return (TConnection)fConnections.get(name);
	}
	
	/**
	 * Get the number of JNDI retries that this factory should do before surrendering.
	 * 
	 * @return number of retries to perform
	 */
	public int getRetries() {
		return fRetries;
	}
	
	/**
	 * Set the number of JNDI retries that this factory should do before surrendering.
	 * 
	 * @param retries	number of retries to perform
	 */
	public void setRetries(int retries) {
		// The count is stored as given; it is not range-checked here.
		fRetries = retries;
	}
	
	/**
	 * Get the JNDI retry wait time (in millis) that this factory should do between retries. 
	 * 
	 * @return retry wait time
	 */
	public int getWaitTime() {
		return fWaitTime;
	}
	
	/**
	 * Set the JNDI retry wait time (in millis) that this factory should do between retries. 
	 * 
	 * @param waitTime	retry wait time
	 */
	public void setWaitTime(int waitTime) {
		// Milliseconds, stored unchecked; for example 10000 means 10 seconds.
		fWaitTime = waitTime;
	}
	
}

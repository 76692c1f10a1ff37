package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Database configuration object. 
 * Specifies a class name and a connection string.
 */
public class TDatabase extends TNamedObject {
    
	/** The name of the database service provider. */
	private String fClassName;
	
	/** The connection string. */
	private String fConnectionString;
	
	/** Service specific properties. */
	private Map fProperties;
	
	// CONSTRUCTORS
	
	/** Default constructor. */
	public TDatabase() {
		super();
		
		fProperties = new HashMap();
	}

	/**
	 * Create a Database.
	 * 
	 * @param name	the name of this database
	 * @param className	the name of the database service provider
	 * @param connectionString	the connection string for the service provider
	 */
	public TDatabase(String name, String className, String connectionString) {
		super(name);
		// The constructor expands both strings without database properties. getConnectionString
		// expands the connection string again, this time with the properties.
		fClassName = TEventReportingConfig.expandAttributes(className);
		fConnectionString = TEventReportingConfig.expandAttributes(connectionString);

		fProperties = new HashMap();
	}	
	
	// ACCESSORS

	/**
	 * Get the name of the database service provider. 
	 * 
	 * @return fully qualified name of the service provider
	 */
	public String getClassName() {
		return fClassName;
	}
	
	/**
	 * Set the name of the database service provider. 
	 * 
	 * @param className fully qualified name of the service provider
	 */
	public void setClassName(String className) {
		fClassName = TEventReportingConfig.expandAttributes(className);
	}
	
	/**
	 * Get the connection string, with attributes expanded 
	 * using the properties of this database configuration. 
	 * 
	 * @return the expanded connection string
	 */
	public String getConnectionString() {
		// The properties are copied on every call, so properties added after construction still
		// take part in the expansion.
		Properties props = new Properties();
		
		Iterator it = fProperties.values().iterator();
		while (it.hasNext()){
			TProperty prop = (TProperty)it.next();
			// Properties rejects null values, so a property with a null value makes this throw
			// NullPointerException.
			props.setProperty(prop.getName(), prop.getValue());
		}
		
		String conString = TEventReportingConfig.expandAttributes(fConnectionString, props); 

		return conString;
	}
	
	/**
	 * Set the connection string for the service provider. 
	 * 
	 * @param connectionString	the unexpanded connection string
	 */
	public void setConnectionString(String connectionString) {
		// Stored unexpanded, unlike setClassName. Expansion happens only in getConnectionString.
		fConnectionString = connectionString;
	}
	
	/**
	 * Get the properties of this database configuration.
	 * 
	 * @return a collection view of the properties
	 */
	public Collection getProperties() {
		return fProperties.values();
	}

	/**
	 * Add a property to the database configuration.
	 * 
	 * @param prop	The new property.
	 */
	public void addProperty(TProperty prop) {
		// Keyed by property name: a duplicate name replaces the earlier property and its value in
		// the expansion.
		fProperties.put(prop.getName(), prop);
	}
	
	/**
	 * Get a property of the database configuration.
	 * 
	 * @param name	The property name.
	 * @return the named property or null
	 */
	public TProperty getProperty(String name) {
		return (TProperty)fProperties.get(name);
	}
	
}

/*
 * Holds a node's name, host and port as plain strings, set and read through matching accessors
 * with no checks or conversion.
 */
package com.melvaza.report100.config;

/**
 * 
 * A node definition holding its name, host and port.
 */

public class Tnode extends TNamedObject
{
	private String fname;
	private String fhost;
	/**
	 * The port is kept as text; nothing here parses or range-checks it.
	 */
	private String fport;
		
	/**
	 * Reads fname, which only setName here assigns, so it stays null until setName is called.
	 */
	public String getName()
	{
		return fname;
	}

	public void setName(String name)
	{
		fname = name;
	}

	public String getHost()
	{
		return fhost;
	}

	public void setHost(String host)
	{
		fhost = host;
	}

	public String getPort()
	{
		return fport;
	}

	public void setPort(String port)
	{
		fport = port;
	}

}

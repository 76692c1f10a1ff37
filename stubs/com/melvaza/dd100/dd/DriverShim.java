/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * Wraps a JDBC driver loaded by another class loader so that DriverManager
 * accepts it; every call is delegated.
 */
package com.melvaza.dd100.dd;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DriverShim implements Driver {

	private Driver fDriver;

	public DriverShim(Driver d) {
		fDriver = d;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		return fDriver.connect(url, info);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return fDriver.acceptsURL(url);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return fDriver.getPropertyInfo(url, info);
	}

	public int getMajorVersion() {
		return fDriver.getMajorVersion();
	}

	public int getMinorVersion() {
		return fDriver.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return fDriver.jdbcCompliant();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return fDriver.getParentLogger();
	}
}

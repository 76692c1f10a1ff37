package com.melvaza.od.adapter.payload.database;

import com.melvaza.deploy.util.TInvalidLicenseException;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

public class IWGenericDatabaseRetrievalTest
{
	/** Intelligent delivery is licensed, and the licence refuses. */
	@Test
	public void refusesWithoutAnIntelligentDeliveryLicence() throws Exception
	{
		IWODFileRetrieval adapter = (IWODFileRetrieval) Class.forName(
				"com.melvaza.od.adapter.payload.database.IWGenericDatabaseRetrieval").getDeclaredConstructor().newInstance();
		try
		{
			adapter.getFileList("area", "select path from files", "driver=org.hsqldb.jdbc.JDBCDriver,url=jdbc:hsqldb:mem:od,"
					+ "user=SA,password=,classpath=.", false, new HashMap());
			fail("no licence check");
		}
		catch (TInvalidLicenseException e)
		{
			assertEquals("The license for intelligent delivery is invalid!", e.getMessage());
		}
	}
}

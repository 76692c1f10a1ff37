/*
 * Runs deployed SQL script files against each database in the adapter configuration, using one
 * CommandExecutioner thread per database. deploy collects the completed, non-deleted file items of
 * the manifest as paths, reads the database list from the configuration, starts the threads and
 * then joins them in start order. Each thread is paired by index with a
 * CommandExecutionerThreadStatus in threadStatusList. After the join, the adapter reads these to
 * decide overall success and to log each summary.
 */
package com.melvaza.od.adapter.delivery.sql;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Delivery adapter that runs the deployed SQL script files through the
 * command line tools of one or more databases: one CommandExecutioner thread
 * per database of the adapter configuration.
 */
public class IWODSQLDeliveryAdapter extends IWODDeliveryAdapter
{
	private static final String ACTION_DELETE = "DELETE";

	private static final String TYPE_FILE = "FILE";

	private static final String STATUS_COMPLETED = "COMPLETED";

	public static String sysFileSeparator = System.getProperty("file.separator");

	/** status objects of the executioner threads, one per database */
	private List threadStatusList = new ArrayList();

	public static boolean isEmptyString(String str)
	{
		return (null == str || str.trim().length() == 0);
	}

	public static boolean isWindowsPlatform()
	{
		String os = System.getProperty("os.name");
		return (os != null && os.startsWith("Windows"));
	}

	/** Returns the file name after the last separator of the path */
	public String getFileName(String path)
	{
		// Takes the later of the last '/' and the last platform separator, so both forms work;
		// with neither, pos is -1 and the whole path is returned. For example, dir\sub/a.sql on
		// Windows gives a.sql.
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf(sysFileSeparator));
		return path.substring(pos + 1);
	}

	public CommandExecutionerThreadStatus getCommandExecutionerThreadStatusAtIndex(int index)
	{
		if (index < 0 || index >= threadStatusList.size())
			return null;
		return (CommandExecutionerThreadStatus) threadStatusList.get(index);
	}

	public boolean deploy()
	{
		Logger logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel, fLogLayoutPattern,
				fLogDirPath, fLegName, "sql");
		logger.info("Config file is " + getParam());
		// Without a configuration there is nothing to run; the appender is closed before returning
		// false.
		if (null == getCfgSubst())
		{
			logger.error(SQLAdapterConfig.kNoAdapterConfigFile);
			AdapterLoggerFactory.closeAppender(logger);
			return false;
		}

		boolean status = true;
		List executioners = new ArrayList();
		try
		{
			TODAdapterUtil.logConfiguration(getCfgSubst(), logger);

			// the deployed files
			List files = new ArrayList();
			IWODManifestItem item = getManifestItem();
			// The loop relies on getManifestItem returning the next item on each call and null at
			// the end.
			while (item != null)
			{
				// Keeps only FILE items with status COMPLETED whose action is not DELETE, compared
				// ignoring case; each becomes the target directory joined to the item path.
				if (item.getType().equalsIgnoreCase(TYPE_FILE) && item.getStatus().equalsIgnoreCase(STATUS_COMPLETED)
						&& !item.getAction().equalsIgnoreCase(ACTION_DELETE))
					files.add(item.getTrgDir() + sysFileSeparator + item.getPath());
				item = getManifestItem();
			}
			String[] scriptFiles = (String[]) files.toArray(new String[files.size()]);
			logger.info(scriptFiles.length + " deployed file(s)");

			List databases = new ArrayList();
			new SQLAdapterConfig(new Properties(), databases).processConfig(getCfgSubst());

			// i starts at 1 because it names the per-database log leg (legName_1, legName_2, ...)
			// and is passed to the executioner; get(i - 1) maps it back to the list.
			for (int i = 1; i <= databases.size(); i++)
			{
				// The status is added in the same iteration as its executioner, so position i - 1
				// in both lists refers to the same database.
				threadStatusList.add(new CommandExecutionerThreadStatus());
				Logger dbLogger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel,
						fLogLayoutPattern, fLogDirPath, fLegName + "_" + i, "sql");
				CommandExecutioner executioner = new CommandExecutioner(scriptFiles, scriptFiles.length, dbLogger,
						getOdHome(), i);
				executioner.setDatabaseConfigObjectReference((Map) databases.get(i - 1));
				executioner.setIWODSQLDeliveryAdapterReference(this);
				executioners.add(executioner);
				executioner.start();
			}
		}
		catch (Exception exp)
		{
			logger.error(exp.getLocalizedMessage());
			logger.debug("Exception stacktrace: ", exp);
			status = false;
		}

		// Threads started before an exception are still joined, so deploy never returns while one
		// is running.
		for (int i = 0; i < executioners.size(); i++)
		{
			try
			{
				((CommandExecutioner) executioners.get(i)).join();
			}
			catch (InterruptedException ie)
			{
				status = false;
			}
			CommandExecutionerThreadStatus threadStatus = getCommandExecutionerThreadStatusAtIndex(i);
			// A thread that never sets its exit status leaves the field at its default false,
			// which counts as failure.
			if (!threadStatus.getThreadExitStatus())
				status = false;
			if (null != threadStatus.getThreadExecutionStatusSummary())
				logger.info(threadStatus.getThreadExecutionStatusSummary());
		}
		if (status)
			logger.info("SQL delivery adapter COMPLETED SUCCESSFULLY");
		else
			logger.error("SQL delivery adapter FAILED");
		AdapterLoggerFactory.closeAppender(logger);
		return status;
	}

	// To implement rollback. For now return false.
	public boolean rollback()
	{
		return false;
	}
}

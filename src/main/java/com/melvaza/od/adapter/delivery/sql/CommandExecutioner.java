package com.melvaza.od.adapter.delivery.sql;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * Class that initiates a separate thread to that of Main adapter class
 * instance. Inside the run method of this thread, it issues SQL script files to
 * the specified databases with provided database credentials.
 * 
 */
class CommandExecutioner extends Thread
{
	/**
	 * Configuration details fetched from adapter.conf for a particular database
	 * server with the same name in OD as the key and this object is initialized
	 * with that database details from adapter.conf file.
	 */
	private Map databaseConfig;

	/** member to hold the singleton class instance */
	private IWODSQLDeliveryAdapter sqlDeliveryAdapterInstance;

	/** member to hold all the sql script file names within an array */
	private String[] scriptFilesList;

	/** member to hold the count of sql script files in the above array */
	private int scriptCount;

	/** member to hold the logger instance for this class */
	private Logger myLogger;

	/** member to hold com.melvaza.od.home system property variable */
	private String odHome;

	/**
	 * member to hold the number of this executioner thread, used as the index
	 * of its status object
	 */
	private int threadNum;

	/** This boolean flag is set when script pattern is found */
	private boolean scriptPatternFound;

	/** member to hold the file separator value based on system flavor */
	public static String sysFileSeparator = System.getProperty("file.separator");

	/** member to hold the line separator value based flavor */
	public static String sysLineSeparator = System.getProperty("line.separator");

	/** Holds error string variable */
	public static final String kErrString = "ERROR::";

	/**
	 * Creates an executioner thread for one database.
	 * 
	 * @param scriptFilesList
	 *            Holds the list of SQL script file names.
	 * @param scriptCount
	 *            Holds the count of SQL script file names.
	 * @param myLogger
	 *            Logger instance for this class
	 * @param odHome
	 *            sets the value for com.melvaza.od.home variable
	 * @param threadNum
	 *            Execution thread identifier for the database being initialized
	 *            in IWOSQLDeliveryAdapter class.
	 */
	public CommandExecutioner(String[] scriptFilesList, int scriptCount, Logger myLogger, String odHome,
			int threadNum)
	{
		// some main thread variables are set locally for use in this thread
		this.scriptFilesList = scriptFilesList;
		this.scriptCount = scriptCount;
		this.myLogger = myLogger;
		this.odHome = odHome;
		this.threadNum = threadNum;
	}

	/** Sets the database config variables for usage in this class. */
	public void setDatabaseConfigObjectReference(Map databaseConfig)
	{
		this.databaseConfig = databaseConfig;
	}

	/** Sets the reference of IWODSQLDeliveryAdapter singleton class */
	public void setIWODSQLDeliveryAdapterReference(IWODSQLDeliveryAdapter currentSQLDeliveryAdapterInstance)
	{
		sqlDeliveryAdapterInstance = currentSQLDeliveryAdapterInstance;
	}

	/**
	 * Runs a SQL script through the DB2 Command Line Tool on Windows: the
	 * script is copied to a temp script with the connect user command put in
	 * front and "connect reset;" appended, which is then run through
	 * db2cmd.exe.
	 * 
	 * @param matchedString
	 *            the script file placeholder matched in the command string
	 * @param startPos
	 *            The starting character offset of the above matched string in
	 *            the above command string
	 * @param scriptFile
	 *            This string variable holds the SQL script file
	 * @param cmdStr
	 *            This string holds the entire command string with typical
	 *            extensions
	 * @param db2OnWinLoginString
	 *            This string holds the connect user command for the DB2 Command
	 *            Line Tool
	 * @return true if the script is successfully executed, otherwise false.
	 * @throws Exception
	 */
	public boolean processDB2OnWindows(String matchedString, int startPos, String scriptFile, String cmdStr,
			String db2OnWinLoginString) throws Exception
	{
		/** Build the tmp directory path under OD home. */
		String odTmpDir = new StringBuffer(700).append(odHome).append(sysFileSeparator).append("tmp")
				.toString();

		/** Holds the original script file name */
		String origScriptName = null;

		/** Holds the temp script filename string */
		String tempScriptName = null;

		/** Holds InputStream object */
		InputStream in = null;

		/** Holds OuputStream object */
		OutputStream out = null;

		/** Holds the length to chunk the file input/output stream objects */
		int len = 0;

		/** Holds the true flag this method returns */
		boolean okay = false;

		/** Holds the file read buffer */
		byte[] buf = null;

		/**
		 * Retrieve the offset of scriptFile pointing to the last separator char
		 * in the file path
		 */
		int endPos = scriptFile.lastIndexOf(sysFileSeparator);

		/** Get the original script file name from the scriptFile variable */
		origScriptName = scriptFile.substring(endPos + 1);

		/**
		 * Initialize the tempScriptName with the Object's hascode of this
		 * instance and the original script file name under the tmp directory
		 */
		tempScriptName = new StringBuffer(12).append("tmp").append(hashCode()).append(origScriptName).toString();

		try
		{
			/**
			 * Open an inputstream to read from the SQL script file and an
			 * outputstream to write to the tempscript under the tmp directory.
			 */
			in = new FileInputStream(scriptFile);
			out = new FileOutputStream(new StringBuffer(12).append(odTmpDir).append(sysFileSeparator)
					.append(tempScriptName).toString());
			buf = new byte[1024];

			/** If the user has passed option, append the connect user string. */
			if (!(IWODSQLDeliveryAdapter.isEmptyString(db2OnWinLoginString)))
			{
				buf = db2OnWinLoginString.getBytes();
				out.write(buf, 0, db2OnWinLoginString.length());
			}

			/** Copy the script file contents into the new temp SQL script file */
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);

			/**
			 * Once the contents of the SQL script are copied , append
			 * "connect reset;" string to it.
			 */
			String strConnReset = new StringBuffer().append(sysLineSeparator)
					.append("connect reset;").toString();
			buf = strConnReset.getBytes();
			out.write(buf, 0, strConnReset.length());

			/** cleanup the i/O stream objects */
			if (null != in)
			{
				in.close();
				in = null;
			}
			if (null != out)
			{
				out.close();
				out = null;
			}

			/** If the command string has some other arguments append them. */
			if ((cmdStr.substring(startPos + matchedString.length())) != null)
			{
				/** Replace any spaces with // string to execute. */
				if (tempScriptName.indexOf(" ") > -1)
					tempScriptName = tempScriptName.replaceAll(" ", "//");

				cmdStr = new StringBuffer().append("db2cmd.exe /c /w /i ").append(
						cmdStr.substring(0, startPos)).append(odTmpDir).append(sysFileSeparator).append(
						tempScriptName).append(cmdStr.substring(startPos + matchedString.length())).toString();

			}
			/** replace spaces with // string and execute the command line. */
			else
			{
				if (tempScriptName.indexOf(" ") > -1)
					tempScriptName = tempScriptName.replaceAll(" ", "//");

				cmdStr = new StringBuffer().append("db2cmd.exe /c /w /i ").append(
						cmdStr.substring(0, startPos)).append(" ").append(odTmpDir).append(sysFileSeparator).append(
						tempScriptName).toString();
			}
			okay = executeCommand(cmdStr);

			/** Finally delete the tempscript used for execution from tmp dir */
			File reader = new File(new StringBuffer().append(odTmpDir).append(
					sysFileSeparator).append(tempScriptName.replaceAll("//", " ")).toString());
			reader.delete();
			reader = null;
		}
		catch (Exception fileNotFound)
		{
			throw new Exception(fileNotFound.getLocalizedMessage());
		}
		finally
		{
			if (null != in)
			{
				in.close();
				in = null;
			}

			if (null != out)
			{
				out.close();
				out = null;
			}
			buf = null;
		}
		return okay;
	}

	/**
	 * This method runs the given command string as a process through the
	 * runtime class using its exec method. The command string is split into a
	 * string array of the original command tokens, where // tokens stand for
	 * spaces, to initiate the Runtime.exec(String[]) method. The stdout and
	 * stderr of the process are consumed and logged by stream consumer threads.
	 * 
	 * Once the process has exited it extracts the return code of the process to
	 * indicate the status of the SQL script execution.
	 * 
	 * @return This method returns a boolean value to indicate if the SQL script
	 *         execution was either success or a failure.
	 */
	public boolean executeCommand(String cmd)
	{
		try
		{
			/** Process instance to hold the new process. */
			Process runningProc = null;

			/** String array to hold the formed command strings */
			String[] cmdArray = null;

			/** Look for spaces in the command string and convert to array */
			cmdArray = tokenizeCommand(cmd);

			/**
			 * Replace the // char sequence with spaces before passing command
			 * to Runtime exec method.
			 */
			if (null != cmdArray)
			{
				for (int i = 0; i < cmdArray.length; i++)
					cmdArray[i] = cmdArray[i].replaceAll("//", " ");

				runningProc = Runtime.getRuntime().exec(cmdArray);
			}
			else
			{
				cmd = cmd.replaceAll("//", " ");
				runningProc = Runtime.getRuntime().exec(cmd);
			}

			/**
			 * Initialize the StdErr and StdOutErr patterns Count for both error
			 * and output streams from adapter.conf for this database.
			 */
			int stdoutErrRegExCount = 0;
			if (null != databaseConfig.get("stdout_error_pattern_cnt"))
				stdoutErrRegExCount = Integer
						.parseInt((String) databaseConfig.get("stdout_error_pattern_cnt"));

			int stderrErrRegExCount = 0;
			if (null != databaseConfig.get("stderr_error_pattern_cnt"))
				stderrErrRegExCount = Integer
						.parseInt((String) databaseConfig.get("stderr_error_pattern_cnt"));

			/**
			 * Depending on the above count initializes individual stream
			 * consumer threads
			 */
			ProcessStream outputStream = null;
			if (stdoutErrRegExCount == 0)
				outputStream = new ProcessStream(runningProc.getInputStream(), "", myLogger);
			else
				outputStream = new ProcessStream(runningProc.getInputStream(), "", myLogger,
						(String[]) databaseConfig.get("stdout_error_patterns"));

			ProcessStream errorStream = null;
			if (stderrErrRegExCount == 0)
				errorStream = new ProcessStream(runningProc.getErrorStream(), "", myLogger);
			else
				errorStream = new ProcessStream(runningProc.getErrorStream(), "", myLogger,
						(String[]) databaseConfig.get("stderr_error_patterns"));

			/** start the above threads */
			errorStream.start();
			outputStream.start();

			/**
			 * Here we poll the process instance created above to fetch the
			 * returncode if the process is completed and at the same time check
			 * the status of the stream consumer threads: to determine if we can
			 * continue or we need to stop the process based on if it is error.
			 */
			int exitVal = 0;
			try
			{
				while (true)
				{
					try
					{
						/**
						 * call to exitValue method returns the return code if
						 * the process has exited from the exec call and
						 * continues to throw the IllegalThreadStateException
						 * while process is running.
						 */
						exitVal = runningProc.exitValue();
						break;
					}
					catch (IllegalThreadStateException itse)
					{
						/**
						 * Sleep for 100 millisecs before checking for the stop
						 * monitor condition.
						 */
						try
						{
							Thread.sleep(100);
						}
						catch (Exception x)
						{}

						/** check for the monitor condition. */
						synchronized (this)
						{
							if (outputStream.isError() || errorStream.isError())
							{
								/**
								 * Stop the process if one of the stream
								 * consumers has detected an error.
								 */
								runningProc.destroy();
								break;
							}
						}
					}
				}
				// let the stream consumers read the last lines before the streams are closed
				outputStream.join();
				errorStream.join();
			}
			finally
			{
				/**
				 * No matter what happens in the runtime exec call after this
				 * block i.e; whether the thread continues or exits we are
				 * closing the stdout/stderr streams from the newly created
				 * process attempted here.
				 */
				try
				{
					if (runningProc != null)
					{
						if (runningProc.getInputStream() != null)
							runningProc.getInputStream().close();

						if (runningProc.getErrorStream() != null)
							runningProc.getErrorStream().close();
					}
				}
				catch (Exception e1)
				{
				}
			}

			/**
			 * If everything went good then return true, else return false and
			 * this information will be logged to the log file by the caller of
			 * this method.
			 */
			boolean retStat = false;
			if ((outputStream.isError() == false && exitVal == 0) && errorStream.isError() == false)
			{
				myLogger.info(new StringBuffer(300).append("Process return code is ").append(exitVal).toString());
				myLogger.info(" **** SQL script execution SUCCEEDED **** ");
				retStat = true;
			}
			else
			{
				myLogger.error(new StringBuffer(300).append("Process return code is ").append(exitVal).toString());
				myLogger.error(" **** SQL script execution FAILED ****");
				retStat = false;
			}
			return retStat;
		}
		catch (java.io.IOException ioExp)
		{
			myLogger.error("Could not find the Database CLT executable in PATH");
			myLogger.error(" **** SQL script execution FAILED ****");
			myLogger.debug("Exception stacktrace: ", ioExp);
			return false;
		}
		catch (InterruptedException intExp)
		{
			myLogger.error(intExp.getLocalizedMessage());
			myLogger.error(" **** SQL script execution FAILED ****");
			myLogger.debug("Exception stacktrace: ", intExp);
			return false;
		}
		catch (Exception exp)
		{
			myLogger.error(exp.getLocalizedMessage());
			myLogger.error(" **** SQL script execution FAILED ****");
			myLogger.debug("Exception stacktrace: ", exp);
			return false;
		}
	}

	/**
	 * Method that tokenizes the command string based on spaces and passes back
	 * a string array to the caller. It takes care of the string with spaces and
	 * passes them as a single element in cmdArray
	 * 
	 * @param cmd
	 *            command line passed as a single string
	 * @return cmdArray the command line split into an array of strings as
	 *         needed by Runtime.exec method
	 * @throws Exception
	 */
	public String[] tokenizeCommand(String cmd) throws Exception
	{
		List cmdList = new ArrayList();
		String[] cmdArray = null;
		StringTokenizer st = new StringTokenizer(cmd, " ");
		boolean quoteStart = false;
		String quoteStartString = null;
		String stringWithinQuotes = null;
		int pos = 0;
		while (st.hasMoreTokens())
		{
			String tmpString = st.nextToken();
			if (tmpString.equals(" ") && quoteStart)
			{
				stringWithinQuotes = new StringBuffer(512).append(stringWithinQuotes).append(tmpString)
						.toString();
			}
			else if (tmpString.equals(" ")
					|| !(tmpString.startsWith("\"") || tmpString.startsWith("'")
							|| tmpString.indexOf("\"") > -1 || tmpString.indexOf("\"") > -1)
					|| quoteStart)
			{
				if (quoteStart)
				{
					// a token holding the quote character closes the quoted string
					if ((tmpString.endsWith(quoteStartString)|| (tmpString.indexOf(quoteStartString) > -1)) && !tmpString.equals(" "))
					{
						quoteStart = false;
						pos = tmpString.indexOf(quoteStartString);
						if (pos == 0)	
						stringWithinQuotes = new StringBuffer(512).append(stringWithinQuotes).append(
								tmpString.substring(1)).toString();
						else
						{
							stringWithinQuotes = new StringBuffer(512).append(stringWithinQuotes).append(
									tmpString.substring(0, pos)).append(tmpString.substring(pos + 1)).toString();
							                                             
						}
						cmdList.add(stringWithinQuotes);
						stringWithinQuotes = null;
						quoteStartString = null;
					}
					else
					{
						stringWithinQuotes = new StringBuffer(512).append(stringWithinQuotes).append(
								tmpString).append(" ").toString();
					}
				}
				else
					if (!tmpString.equals(" "))
						cmdList.add(tmpString);

			}
			else
			{
				quoteStart = true;

				// the quote character found last in the token opens the quoted string
				if (tmpString.indexOf("\"") > tmpString.indexOf("'"))
					quoteStartString = "\"";
				else
					quoteStartString = "'";
					
				pos = tmpString.indexOf(quoteStartString);
					
				if (  pos == 0 )
					stringWithinQuotes = tmpString.substring(1);			
				else
				{
					cmdList.add(tmpString.substring(0,pos));
					stringWithinQuotes = tmpString.substring(pos + 1);
					
				}
						
				if (stringWithinQuotes.indexOf(quoteStartString) > -1) 				
				{
					pos = stringWithinQuotes.indexOf(quoteStartString);
					stringWithinQuotes = new StringBuffer(stringWithinQuotes.substring(0,pos))
							.append(stringWithinQuotes.substring(pos + 1)).toString();    
					cmdList.add(stringWithinQuotes);
					quoteStart = false;
					stringWithinQuotes = null;
					quoteStartString = null;
				}
				else
					stringWithinQuotes = new StringBuffer().append(stringWithinQuotes).append(" ").toString();

			}
		}

		if (quoteStart)
		{
			cmdList.clear();
			cmdList = null;
			throw new Exception("Invalid database command string given in adapter conf file");
		}
		else
		{

			cmdArray = new String[cmdList.size()];
			for (int i = 0; i < cmdList.size(); i++)
			{
				cmdArray[i] = (String) cmdList.get(i);
			}

			// clear out the references to the temp ArrayList
			cmdList.clear();
			cmdList = null;
		}

		return cmdArray;
	}

	/**
	 * This method for running or execution of any SQL script files with actual
	 * execution commands are issued under this method. This is the primary
	 * thread of this class which is initiated when the caller calls its start()
	 * method. Inside this thread, we parse through the command strings in a
	 * certain order as defined below.
	 * 
	 * Pseudo code on how the Runtime.exec is initiated in this thread
	 * 
	 * 1. Form the command string to be passed to Runtime.exec method
	 * 
	 * 2. Determine if the database command is run through DB2 on Windows. We
	 * mainly check the pattern "db2" at the start of the command string, which
	 * indicates that the script files are to be run through db2cmd.exe and not
	 * through db2.exe
	 * 
	 * 3. Another important token we identify from the command string is the one
	 * that we can replace with SQL script : which is by default {}.
	 * 
	 * 4. From here on for each script file matched by the regex from
	 * Deployment's file list invoke Runtime.exec method
	 * 
	 * 5. Once one of the script file failed to run, it indicates error for this
	 * DB configuration and stops processing further script files
	 * 
	 * 6. All the above code management is done by the main loop for each
	 * command entry from adapter.conf and appropriate error handling is done
	 * at each of the steps.
	 * 
	 * 7. During error handling and at the end of it, it collects the log file
	 * details from myLogger and also the status summary is updated in a shared
	 * object among each of the CommandExecutioner threads.
	 * 
	 */
	public void run()
	{
		/**
		 * Variable to cache the database name from adapter.conf, needed for
		 * logging purpose
		 */
		String userGivenDatabaseName = null;

		/**
		 * Boolean flag that indicates the success or failure of the SQL script
		 * execution cycle.
		 */
		boolean okay = false;

		/** Pattern and matcher reused for the regex checks below. */
		Pattern pattern = null;
		Matcher matcher = null;

		/**
		 * Keep count of the number of script files that matched the customer
		 * regex's for this database server.
		 */
		int matchCount = 0;

		/**
		 * String buffer ref to hold the custom script files regex's for a
		 * particular database
		 */
		StringBuffer scriptRegexForCurDB = new StringBuffer(512);

		try
		{
			/** Holds the map of command strings from the adapter.conf file */
			Map cmdStrings = null;

			/** Holds the initial command string from the adapter.conf file */
			String command = null;

			/** Holds command count and count of the command configurations */
			int count = 0, cmdCount = 0;

			/** The command array is into cmdValues array */
			String[] cmdValues = null;

			/**
			 * This variable holds the decoded/clear text password fetched from
			 * command line string from adapter.conf
			 */
			String strPasswd = null;

			/** Flag set when we detect DB2 on OS */
			boolean isDB2OnWin = false;

			/** Holds the db2 connect user command string. */
			String db2OnWinLoginString = null;

			/***************************************************************
			 * Holds the count of script file patterns for a database
			 **************************************************************/
			int includePatternCount = 0;

			/***************************************************************
			 * String[] to hold patterns for one or more
			 **************************************************************/
			String[] scriptFilePatterns = null;

			if (null == databaseConfig)
				throw new Exception("Invalid Database config Map object");

			/***************************************************************
			 * set the user given database name in adapter.conf for logging
			 * purpose
			 **************************************************************/
			userGivenDatabaseName = (String) databaseConfig.get("database");
			myLogger.info(" ");
			myLogger.info(new StringBuffer(300).append("Processing Database \"").append(
					userGivenDatabaseName).append("\"...").toString());

			/******************************************************************
			 * Read the "deploy_files_patterns:" from adapter.conf for this
			 * database
			 *****************************************************************/

			includePatternCount = Integer
					.parseInt((String) databaseConfig.get("deploy_file_patterns_cnt"));

			scriptFilePatterns = (String[]) databaseConfig.get("deploy_file_patterns");

			/****************************************************************
			 * Build the script filter patterns as defined in adapter.conf for
			 * this database
			 ***************************************************************/
			if (null != scriptFilePatterns)
			{
				if (scriptFilePatterns.length == 1)
				{
					scriptRegexForCurDB.append(scriptFilePatterns[0].toString());
				}
				else
				{
					for (int patternCnt = 0; patternCnt < includePatternCount; patternCnt++)
					{
						scriptRegexForCurDB.append(new StringBuffer(2).append("(").append(
								scriptFilePatterns[patternCnt].toString()).append(")|").toString());
					}
					// at the end remove that particular '|' pipe symbol
					scriptRegexForCurDB.deleteCharAt(scriptRegexForCurDB.length() - 1);
				}
			}

			/******************************************************************
			 * Read the command string key count from adapter.conf.
			 *****************************************************************/
			cmdCount = Integer.parseInt((String) databaseConfig.get("command_cnt"));

			/********************************************************
			 * Get the map object for the database command strings
			 *******************************************************/
			cmdStrings = (Map) databaseConfig.get("command_line_");

			/*****************************************************************
			 * For every command string issued for processing one or more script
			 * files (if defined with regex in adapter.conf).
			 *****************************************************************/

			for (count = 0; count < cmdCount; count++)
			{
				/** Reset the script pattern flag for this command string. */
				scriptPatternFound = false;

				/** Create the command key as in "command_line_1" */
				String key = new StringBuffer("command_line_").append(
						new Integer(count + 1).toString()).toString();
				cmdValues = (String[]) cmdStrings.get(key);
				command = cmdValues[0].trim();

				myLogger.debug(command);

				if (IWODSQLDeliveryAdapter.isWindowsPlatform())
				{
					pattern = Pattern.compile("(^db2\\s+)|(^db2.exe\\s+)", Pattern.CASE_INSENSITIVE
							| Pattern.UNICODE_CASE);

					matcher = pattern.matcher(command);
					if (matcher.find())
					{
						isDB2OnWin = true;
						/** get the connect user string alone to the command. */
						if ((command.indexOf("connect") != -1) && (command.indexOf("user") != -1))
						{
							int cmdLen = command.length();
							command = new StringBuffer(cmdLen).append(
									command.substring(matcher.group().length(), cmdLen)).append(";")
									.append(sysLineSeparator).toString();

							if (isDB2OnWin)
								db2OnWinLoginString = command;
						}
					}
					else
						isDB2OnWin = false;

					pattern = null;
					matcher = null;
				}

				/**
				 * Replace the password if the password field is specified as
				 * TRUE in the conf file
				 */
				if (cmdValues[1].equalsIgnoreCase("TRUE"))
				{
					pattern = Pattern.compile("(\\[[\\w\\W\\s\\S\\d\\D]+\\])", Pattern.CASE_INSENSITIVE
							| Pattern.UNICODE_CASE);
					matcher = pattern.matcher(command);
					if (matcher.find())
					{
						boolean encoding = true;
						strPasswd = matcher.group();

						/** Remove the first [ and last ] charecter */
						strPasswd = strPasswd.substring(1, strPasswd.length() - 1);

						/** Pass the actual password to the decode utility */
						strPasswd = getPassword(strPasswd, encoding);

						/** replace the token with actual clear text password. */
						command = matcher.replaceAll(Matcher.quoteReplacement(strPasswd));

						if (isDB2OnWin)
							db2OnWinLoginString = command;

					}

					pattern = null;
					matcher = null;
				}

				/**
				 * if the command string has a way to replace the script files,
				 * execute the string that many times with every time the file
				 * name replaced.
				 */
				pattern = Pattern.compile("(\\{\\})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

				matcher = pattern.matcher(command);

				if (matcher.find())
				{
					scriptPatternFound = true;
					/** No script file matching is no failure: the next command still runs. */
					okay = true;
					String scriptStr = matcher.group().trim();
					int startPos = command.indexOf(scriptStr);
					String scriptFile = null;
					String cmdStrtoExecute = null;

					pattern = null;
					matcher = null;

					/**
					 * for each script file given in CLT and matched regex's
					 * patterns it executes the given script
					 */
					pattern = Pattern.compile(scriptRegexForCurDB.toString(), Pattern.CASE_INSENSITIVE
							| Pattern.UNICODE_CASE);

					for (int i = 0; i < scriptCount; i++)
					{
						/***********************************************************
						 * for each deployed script file check for the regex
						 **********************************************************/
						String deployedFileName = this.sqlDeliveryAdapterInstance.getFileName(scriptFilesList[i]);
						matcher = pattern.matcher(deployedFileName);
						if (matcher.find())
						{
							scriptFile = scriptFilesList[i];
							matcher = null;
							deployedFileName = null;
							okay = false;
							matchCount++;

							/************************************************************
							 * Another backup of the command string is used here.
							 ***********************************************************/
							cmdStrtoExecute = new String(command);

							myLogger.info(" ");
							myLogger.info(new StringBuffer(300).append("Executing SQL script \"").append(
									scriptFile).append("\"...").toString());

							/*************************************************************
							 * Run the script: through a temp script and
							 * db2cmd.exe for DB2 on Windows, otherwise with the
							 * script file put in place of the placeholder.
							 ***********************************************************/
							if (isDB2OnWin)
							{
								okay = processDB2OnWindows(scriptStr, startPos, scriptFile, cmdStrtoExecute,
										db2OnWinLoginString);
							}
							else
							{
								if (scriptFile.indexOf(" ") > -1)
								{

									String tempFileString = null;
									tempFileString = scriptFile.replaceAll(" ", "//");
									cmdStrtoExecute = new StringBuffer(cmdStrtoExecute.substring(0, startPos))
											.append(tempFileString).append(
													cmdStrtoExecute.substring(startPos + scriptStr.length())).toString();
								}
								else
									cmdStrtoExecute = new StringBuffer(cmdStrtoExecute.substring(0, startPos))
											.append(scriptFile).append(
													cmdStrtoExecute.substring(startPos + scriptStr.length())).toString();
								okay = executeCommand(cmdStrtoExecute);
							}

							/** If any one script file fails return. */
							if (!okay)
								break;
						}
					}

					/** Set this object to null at the end of the loop. */
					cmdStrtoExecute = null;
				}
				else
				/** single command either db2 for windows or others */
				{
					if (!isDB2OnWin)
					{
						okay = executeCommand(command);
						if (!okay)
							break;
					}
					else
						okay = true;
				}

				if (!okay)
					break;
			}
		}
		catch (Exception eXP)
		{
			myLogger.error(eXP);
			myLogger.debug("Exception stacktrace: ", eXP);
		}
		finally
		{
			pattern = null;
			matcher = null;
			String statusSummary = null;

			if (matchCount == 0 && scriptPatternFound)
			{
				myLogger
						.warn("No script files from OD Deployment matched the script file regex's configured for this database");

				statusSummary = new StringBuffer(300).append(" ").append(sysLineSeparator).append(
						"SQL Script executioner ").append(getName()).append(
						" could't find any SQL Script for Execution ").append("in \"").append(
						userGivenDatabaseName).append("\" database").toString();
				okay = true;
			}
			else if (!okay)
			{
				statusSummary = new StringBuffer(300).append(" ").append(sysLineSeparator).append(kErrString)
						.append("SQL Script executioner ").append(getName()).append(" COMPLETED WITH ERROR ")
						.append("for \"").append(userGivenDatabaseName).append("\" database").toString();
			}
			else
			{
				statusSummary = new StringBuffer(300).append(" ").append(sysLineSeparator).append(
						"SQL Script executioner ").append(getName()).append(" COMPLETED SUCCESSFULLY ").append(
						"for \"").append(userGivenDatabaseName).append("\" database").toString();
			}

			statusSummary = new StringBuffer(statusSummary).append(sysLineSeparator).append(
					"Please refer to the following log file for details:").append(sysLineSeparator).toString();

			Enumeration myEnum = myLogger.getAllAppenders();
			RollingFileAppender app = null;
			if (myEnum.hasMoreElements())
			{
				app = (RollingFileAppender) myEnum.nextElement();
				statusSummary = new StringBuffer(statusSummary).append(app.getFile()).append(
						sysLineSeparator).toString();
			}

			statusSummary = new StringBuffer(statusSummary).append(sysLineSeparator).append(" ").toString();
			synchronized (this)
			{
				// for updating the status fields
				if (null != sqlDeliveryAdapterInstance)
				{
					if (null != sqlDeliveryAdapterInstance.getCommandExecutionerThreadStatusAtIndex(threadNum - 1))
					{
						sqlDeliveryAdapterInstance.getCommandExecutionerThreadStatusAtIndex(threadNum - 1)
								.setThreadName(getName());

						sqlDeliveryAdapterInstance.getCommandExecutionerThreadStatusAtIndex(threadNum - 1)
								.setThreadLogFileName(app.getFile());

						sqlDeliveryAdapterInstance.getCommandExecutionerThreadStatusAtIndex(threadNum - 1)
								.setThreadExitStatus(okay);

						sqlDeliveryAdapterInstance.getCommandExecutionerThreadStatusAtIndex(threadNum - 1)
								.setThreadExecutionStatusSummary(statusSummary);
					}
					else
					{
						myLogger.info(new StringBuffer(300).append(
								"Could not update the status in main adapter log file:").append(
								sysLineSeparator).append("CommandExecutionerThreadStatus class ").append(
								"object instance has not been set").toString());
					}
				}
				else
				{
					myLogger.error(new StringBuffer(300).append(
							"Could not update the status in main adapter log file:").append(
							sysLineSeparator).append("Reference to IWODSQLDeliveryAdapter class ").append(
							"object instance has not been set").toString());
				}
			}

			AdapterLoggerFactory.closeAppender(myLogger);
		}
	}

	/**
	 * This method performs the decoding of a password if it is encoded
	 * 
	 * @return This method returns the decoded password, or the given one if it
	 *         is not encoded.
	 */
	private String getPassword(String fPassword, boolean fPasswordEncoded) throws TRetrievalUtilException
	{
		if (fPassword == null)
			return fPassword;

		String password = fPassword;
		if (fPasswordEncoded)
			try
			{
				password = B64Code.decode(fPassword);
			}

			catch (IllegalArgumentException illegalArgExp)
			{
				throw new TRetrievalUtilException("***ERROR - The password is not encoded properly.");
			}
		return password;
	}
}

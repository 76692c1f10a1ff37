package com.melvaza.od.adapter.payload.scm.vss;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.util.AdapterFileListIterator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Holds ss options, turns them into command-line flags, runs ss with stdout and stderr redirected
 * to temp files, and parses the output file into a file list. Subclasses supply buildCmdLine.
 */
abstract class TVssObject implements TVssConstants
{
	/** ss executable path */
	private String fExecPath = null;

	/** ss server path */
	private String fServerPath = null;

	/** vss username */
	private String fVssUserName = null;

	/** vss password */
	private String fVssPassword = null;

	/** encoded password */
	private boolean fPasswordEncoded = false;

	/** vss path */
	private Vector fVssPath = null;

	/** local path */
    private String fLocalPath = null;

	/** comment flag */
	private String fComment = null;

	/** quiet flag */
	private boolean fQuiet = true;

	/** autoResponse flag */
	private String fAutoResponse = null;
	private String fOutputFileName = null;
    private boolean fRecursive = false;

    /** writable */
    private boolean fWritable = false;
	private String fTimestamp = null;
	private String fWritablefiles = null;

    /** version */
    private String fVersion = null;

    /** date */
    private String fDate = null;

    /** label */
    private String fLabel = null;

    /** temporary directory */
    private String fTempDir = null;

    /** temporary output file */
    private String fTempOutputFileName = null;

    /** temporary stdout file */
    private String fTempStdoutFileName = null;

    /** temporary stderr file */
    private String fTempErrorFileName = null;

    /** file list file */
    private String fFileList = null;

	/**
	 * constructor
	 *
	 * @param tempDir the directory for temporary files
	 */
    protected TVssObject(String tempDir)
	{
		// set temp dir
        fTempDir = tempDir;

        // generate temp output/error files
        try
        {
            // The three temp files are created up front in the given directory, so run() can
            // redirect into them. Any IOException is reported without its original message.
            File dirFile = new File(fTempDir);

            // generate temp output file
            File outputFile = File.createTempFile("vssoutput", null, dirFile);
            outputFile.deleteOnExit();
            fTempOutputFileName = outputFile.getAbsolutePath();
            // generate temp stdout file
            File stdoutFile = File.createTempFile("vssstdout", null, dirFile);
            stdoutFile.deleteOnExit();
            fTempStdoutFileName = stdoutFile.getAbsolutePath();
            // generate temp error file
            File errorFile = File.createTempFile("vsserror", null, dirFile);
            errorFile.deleteOnExit();
            fTempErrorFileName = errorFile.getAbsolutePath();
        } catch (IOException ioExp)
        {
            // throw a new retrievalutil exception
            throw new TRetrievalUtilException("***ERROR - Unable to create temporary output/error file.");
        }

	}

    /**
     * remove the temporary files
     */
    protected void finalize()
    {
        // remove output and error files
        if (fTempOutputFileName != null)
        {
            // Each name is nulled after removal, so a second call removes nothing.
            TOdFileUtil.removeFile(fTempOutputFileName);
            fTempOutputFileName = null;
        }
        if (fTempStdoutFileName != null)
        {
            TOdFileUtil.removeFile(fTempStdoutFileName);
            fTempStdoutFileName = null;
        }
        if (fTempErrorFileName != null)
        {
            TOdFileUtil.removeFile(fTempErrorFileName);
            fTempErrorFileName = null;
        }
        if (fFileList != null)
        {
            TOdFileUtil.removeFile(fFileList);
            fFileList = null;
        }
    }

	/**
	 * set the ss executable path
	 *
	 * @param execPath the ss executable path
	 */
	protected void setExecPath(String execPath)
	{
		// A null or blank value leaves the previous setting in place; the other trimming setters
		// behave the same way.
		if (execPath != null)
		{
			// trim execPath
			execPath = execPath.trim();
			if (execPath.length() != 0)
			{
                // resolve the file path
                fExecPath = TOdFileUtil.resolveFilePath(execPath);
			}
		}
	}

	/**
	 * set the ss server path
	 *
	 * @param serverPath the ss server path
	 */
	protected void setServerPath(String serverPath)
	{
        // Stored untrimmed; a non-null value is passed to ss as SSDIR.
        fServerPath = serverPath;
	}

	/**
	 * set the vss username
	 *
	 * @param userName the username
	 */
	protected void setUserName(String userName)
	{
		if (userName != null)
		{
			// trim userName
			userName = userName.trim();
			if (userName.length() != 0)
			{
				fVssUserName = userName;
			}
		}
	}

	/**
	 * set the vss password
	 *
	 * @param password the password
	 */
	protected void setPassword(String password)
	{
		if (password != null)
		{
			// trim password
			password = password.trim();
			if (password.length() != 0)
			{
				fVssPassword = password;
			}
		}
	}

	/**
	 * set the password encoded flag
	 *
	 * @param passwordEncoded the password encoded flag
	 */
	protected void setPasswordEncoded(String passwordEncoded)
	{
		if (passwordEncoded != null)
		{
			// trim passwordEncoded
			passwordEncoded = passwordEncoded.trim();
			if (passwordEncoded.length() != 0)
			{
				// Values other than yes or no leave the flag at its previous value; the same holds
				// for the recursive and writable setters.
				if (passwordEncoded.equalsIgnoreCase("yes"))
				{
					fPasswordEncoded = true;
				} else if (passwordEncoded.equalsIgnoreCase("no"))
				{
					fPasswordEncoded = false;
				}
			}
		}
	}

	/**
	 * set the vss path
	 *
	 * @param vssPath the vss path
	 */
	protected void setVssPath(String vssPath)
	{
		if (vssPath != null)
		{
			// trim vssPath
			vssPath = vssPath.trim();
			if (vssPath.length() != 0)
			{
				String vssPathTmp = null;

				// trim the "vss:" prefix, keeping the leading slash
				if (vssPath.startsWith("vss://"))
				{
					vssPathTmp = vssPath.substring(5);
				} else
				{
					vssPathTmp = vssPath;
				}

                // see if the vssPathTmp start with "$"
                String vssPathToStore = null;
                if (vssPathTmp.startsWith("$"))
                {
                    vssPathToStore = vssPathTmp;
                } else
                {
                    vssPathToStore = "$" + vssPathTmp;
                }

				if (fVssPath == null)
				{
					fVssPath = new Vector();
				}
				// Each call appends another path and none is ever removed, so repeated calls
				// accumulate.
				fVssPath.addElement(vssPathToStore);
			}
		}
	}

	/**
	 * set the local path
	 *
	 * @param localPath the local path
	 */
	protected void setLocalPath(String localPath)
	{
        fLocalPath = localPath;
	}

	/**
	 * set comment
	 *
	 * @param comment comment
	 */
	protected void setComment(String comment)
	{
        fComment = comment;
	}

	/**
	 * set quiet
	 *
	 * @param quiet quiet
	 */
	protected void setQuiet(boolean quiet)
	{
        fQuiet = quiet;
	}

	/**
	 * set autoResponse
	 *
	 * @param autoResponse autoResponse
	 */
	protected void setAutoResponse(String autoResponse)
	{
		if (autoResponse != null)
		{
			// trim autoResponse
			autoResponse = autoResponse.trim();
			if (autoResponse.length() != 0)
			{
				if (autoResponse.equalsIgnoreCase("yes"))
				{
					// Stored as Y or N, which getAutoresponse maps to -I-Y or -I-N; unset gives
					// plain -I-.
					fAutoResponse = "Y";
				} else if (autoResponse.equalsIgnoreCase("no"))
				{
					fAutoResponse = "N";
				}
			}
		}
	}

	/**
	 * set the output file name
	 *
	 * @param outputFileName output file name
	 */
	protected void setOutputFileName(String outputFileName)
	{
		if (outputFileName != null)
		{
			// trim outputFileName
			outputFileName = outputFileName.trim();
			if (outputFileName.length() != 0)
			{
				fOutputFileName = outputFileName;
			}
		}
	}

    /**
     * set recursive flag
     *
     * @param recursive
     */
    protected void setRecursive(String recursive)
    {
        if (recursive != null)
		{
			// trim recursive
			recursive = recursive.trim();
			if (recursive.length() != 0)
			{
				if (recursive.equalsIgnoreCase("yes"))
				{
					fRecursive = true;
				} else if (recursive.equalsIgnoreCase("no"))
				{
					fRecursive = false;
				}
			}
		}
    }

    /**
     * set writable flag
     *
     * @param writable
     */
    protected void setWritable(String writable)
    {
        if (writable != null)
		{
			// trim writable
			writable = writable.trim();
			if (writable.length() != 0)
			{
				if (writable.equalsIgnoreCase("yes"))
				{
					fWritable = true;
				} else if (writable.equalsIgnoreCase("no"))
				{
					fWritable = false;
				}
			}
		}
    }

	/**
     * set file timestamp flag
     *
     * @param timestamp
     */
	protected void setFileTimeStamp(String timestamp)
	{
        if (timestamp != null)
		{
			// trim timestamp
			timestamp = timestamp.trim();
			if (timestamp.length() != 0)
			{
				fTimestamp = timestamp;

			}
		}
	}

	 /**
     * set writable files flag
     *
     * @param writablefiles
     */
	protected void setWritableFiles(String writablefiles)
	{
        if (writablefiles != null)
		{
			// trim writablefiles
			writablefiles = writablefiles.trim();
			if (writablefiles.length() != 0)
			{
				fWritablefiles = writablefiles;

			}
		}
	}

    /**
     * set version
     *
     * @param version
     */
    protected void setVersion(String version)
    {
        if (version != null)
        {
            // trim version
            version = version.trim();
            if (version.length() != 0)
            {
                fVersion = version;
            }
        }
    }

    /**
     * set date
     *
     * @param date
     */
    protected void setDate(String date)
    {
        if (date != null)
        {
            // trim date
            date = date.trim();
            if (date.length() != 0)
            {
                fDate = date;
            }
        }
    }

    /**
     * set label
     *
     * @param label
     */
    protected void setLabel(String label)
    {
        if (label != null)
        {
            // trim label
            label = label.trim();
            if (label.length() != 0)
            {
                fLabel = label;
            }
        }
    }


	/**
	 * get the exec command
	 *
	 * @return exec command
	 */
	protected String getExecCommand()
	{
		if (fExecPath == null)
		{
			return new String("ss");
		} else
		{
          // A trailing separator is not doubled: "C:\vss\" and "C:\vss" both give "C:\vss\ss".
          // With no path, plain "ss" is run.
          return fExecPath.endsWith(File.separator)?fExecPath + "ss":fExecPath + File.separator + "ss";
        }
	}

	/**
	 * get the login information
	 *
	 * @return the login information
	 */
	protected String getLogin()
	{
		if (fVssUserName != null)
		{
			String passwordToUse = null;

			if (fVssPassword == null)
			{
				// A missing password is turned into an empty string in the field itself, giving
				// "-Yuser,".
				fVssPassword = "";
			}
			passwordToUse = fVssPassword;
			// An empty password is never decoded, even when the encoded flag is set.
			if (!fVssPassword.equals("") && fPasswordEncoded)
			{
				// decode the password
				try
				{
					passwordToUse = B64Code.decode(fVssPassword);
				} catch (IllegalArgumentException illegalArgExp)
				{
					throw new TRetrievalUtilException("***ERROR - The password is not encoded properly.");
				}
			}

			// get the login information
			return new String("-Y" + fVssUserName + "," + passwordToUse);
		} else
		{
			// Without a user name no login argument is produced, and any password is ignored.
			return new String("");
		}
	}

	/**
	 * get vss path size
	 *
	 * @return vss path size
	 */
	protected int getVssPathSize()
	{
		if (fVssPath == null)
		{
			return 0;
		} else
		{
			return fVssPath.size();
		}
	}

	/**
	 * get vss path
	 *
	 * @param i index number
	 * @return vss path string
	 */
	protected String getVssPath(int i)
	{
		String toReturn = null;

		if (fVssPath != null)
		{
			// An out-of-range index returns null instead of throwing.
			if (i >= 0 && i < fVssPath.size())
			{
				toReturn = (String)fVssPath.elementAt(i);
			}
		}

		return toReturn;
	}

	/**
	 * get local path
	 *
	 * @return localPath
	 */
	protected String getLocalpath()
	{
		String localPathToReturn = null;

		if (fLocalPath == null)
		{
			localPathToReturn = "";
		} else
		{
            // check to see if the local path exists or not
            File localPathDir = new File(fLocalPath);
            // Building this argument creates the directory as a side effect and throws if mkdirs
            // fails.
            if (!localPathDir.exists())
            {
                // create local dirs
                boolean rtnResult = localPathDir.mkdirs();
                if (!rtnResult)
                {
                    // throw new retrievalutil exception
                    throw new TRetrievalUtilException("Directory " + fLocalPath + " creation was not successful for an unknown reason");
                }
            }

            // valid local path
            localPathToReturn = "-GL" + fLocalPath;
		}

		return localPathToReturn;
	}

	/**
	 * get comment
	 *
	 * @return comment
	 */
	protected String getComment()
	{
		String commentToreturn = null;

		if (fComment != null)
		{
			commentToreturn = "-C" + fComment;
		} else
		{
			// "-C-" is sent when no comment is set.
			commentToreturn = "-C-";
		}

		return commentToreturn;
	}

	/**
	 * get quiet
	 *
	 * @return quiet
	 */
	protected String getQuiet()
	{
		String quietToReturn = null;

		if (fQuiet)
		{
			// Quiet is on by default and then adds "-O-".
			quietToReturn = "-O-";
		} else
		{
			quietToReturn = "";
		}

		return quietToReturn;
	}

	 /**
     * get timestamp
     *
     * @return fileTimeStamp
     */
    public String getFileTimeStamp()
    {
        String fileTimeStampFlag = "";

        if(fTimestamp != null)
        {
            // kTimestampEnum and kTimestampFlagEnum are parallel arrays, and matching is
            // case-sensitive. A set timestamp that matches nothing yields "-GTC", while an unset
            // one yields no flag.
            for(int i=0;i<TVssConstants.kTimestampEnum.length;i++)
            {
                if(fTimestamp.equals(TVssConstants.kTimestampEnum[i]))
                {
                    return TVssConstants.kTimestampFlagEnum[i];
                }
            }

            // default when the timestamp matches no known value
            fileTimeStampFlag = "-GTC";
        }

        return fileTimeStampFlag;

    }

  /**
     * get WritableFiles
     *
     * @return WritableFiles flag
     */
    public String getWritableFiles()
    {
        String fileWritableFilesFlag = "";

        if(fWritablefiles != null)
        {
            // Same parallel-array lookup as for timestamps, but an unmatched value yields no flag
            // at all.
            for(int i=0;i<TVssConstants.kWritableFileEnum.length;i++)
            {
                if(fWritablefiles.equals(TVssConstants.kWritableFileEnum[i]))
                {
                    fileWritableFilesFlag = TVssConstants.kWritableFileFlagEnum[i];
                    break;
                }
            }
        }

        return fileWritableFilesFlag;

    }

    /**
     * get version/date/label
     *
     * @return version/date/label
     */
    protected String getVersionDateLabel()
    {
        String vdlToReturn = null;

        // Precedence is version, then date, then label; only one -V flag is ever produced.
        if (fVersion != null)
        {
            vdlToReturn = "-V" + fVersion;
        } else if (fDate != null)
        {
            vdlToReturn = "-Vd" + fDate;
        } else
        {
            // check the label length first
            String labelToUse = fLabel;
            if (labelToUse != null)
            {
                if (labelToUse.length() > 31)
                {
                    // Labels longer than 31 characters are cut to their first 30; a label of
                    // exactly 31 characters passes unchanged.
                    labelToUse = labelToUse.substring(0, 30);
                }
            }

            // do not append label if it is empty or null
            if ((labelToUse == null) || (labelToUse.equals("")))
            {
                vdlToReturn = "";
            } else
            {
                vdlToReturn = "-VL" + labelToUse;
            }
        }

        return vdlToReturn;
    }

	/**
     * get OutputFileName
     *
     * @return OutputFileName
     */
	protected String getOutputFileName()
    {
        String outputfilenametoreturn = "";

        if(fTempOutputFileName != null)
        {
            // This points ss at the temp output file, not at the caller's file; generateFileList
            // parses the temp file and run() copies it afterwards.
            outputfilenametoreturn  = "-O@" + fTempOutputFileName;
        }

        return outputfilenametoreturn;
    }

    /**
     * get recursive
     *
     * @return recursive
     */
    protected String getRecursive()
    {
        String recursiveToReturn = null;

        if (fRecursive)
        {
            recursiveToReturn = "-R";
        } else
        {
            recursiveToReturn = "";
        }

        return recursiveToReturn;
    }

    /**
     * get writable
     *
     * @return writable
     */
    protected String getWritable()
    {
        String writableToReturn = null;

        if (fWritable)
        {
            writableToReturn = "-W";
        } else
        {
            writableToReturn = "";
        }

        return writableToReturn;
    }

	/**
	 * get autoResponse
	 *
	 * @return autoResponse
	 */
	protected String getAutoresponse()
	{
		String autoresponseToReturn = null;

		if (fAutoResponse == null)
		{
			autoresponseToReturn = "-I-";
		} else
		{
			if (fAutoResponse.equalsIgnoreCase("Y"))
			{
				autoresponseToReturn = "-I-Y";
			} else if (fAutoResponse.equalsIgnoreCase("N"))
			{
				autoresponseToReturn = "-I-N";
			} else
			{
				autoresponseToReturn = "-I-";
			}
		}

		return autoresponseToReturn;
	}

	/**
     * run the vss command
     *
     * @param logger the logger object
     */
    public void run(Logger logger)
    {
        try
        {
            // build command line
            TOdCommandLine cmdLine = buildCmdLine();

            // log command line
            logCmdLine(cmdLine, logger);

            // create file output streams for the command
            // TOdExecute to use for StdOut and ErrOut
            FileOutputStream osStdOut = new FileOutputStream(fTempStdoutFileName);
            FileOutputStream osErrOut = new FileOutputStream(fTempErrorFileName);

            // create a stream handler
            TOdStreamHandler streamHandler = new TOdStreamHandler(osStdOut, osErrOut);
            streamHandler.setLogger(logger);

            // create an exec object
            TOdExecute	exe = new TOdExecute(streamHandler);

            // set SSDIR
            if (fServerPath != null)
            {
                // SSDIR selects the database for ss; without a server path the inherited
                // environment decides.
                exe.setEnvironment("SSDIR=" + fServerPath);
            }
            // set command line
            exe.setCommandline(cmdLine.getCommandline());

            // create and start a vss thread
            TVssThread myVssThread = new TVssThread(this, streamHandler, exe);
            // The thread must start before execute(), which blocks; it watches the stdout file
            // while the command runs and feeds its content into the exe error message.
            myVssThread.start();

            // execute the command
            int rtnCode = exe.execute();

            // end the thread
            myVssThread.end();

            // copy the temp output file into user specified output file
            File tmpOutputFileName = new File(fTempOutputFileName);
            // The caller's output file gets a copy only when ss produced the temp output file and
            // a non-empty target name was set.
            if (tmpOutputFileName.exists()
                && fOutputFileName != null
                && fOutputFileName.length() != 0)
            {
                TOdFileUtil.copyFile(fTempOutputFileName, fOutputFileName);
            }

            // see if there is any error/failure
            if (exe.isFailure())
            {
                // get the error message
                String errorMsg = exe.getErrorMsg();

                // A message set by the watcher thread or the exe takes precedence; only when it is
                // blank are the stderr and stdout files read, in that order.
                if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0)
                {
                    // read the tmp error file as the error message
                    errorMsg = TOdFileUtil.convertFileToString(fTempErrorFileName);

                    // also read the exe stdout, since some failures
                    // return an err code with the msg on stdout
                    errorMsg += TOdFileUtil.convertFileToString(fTempStdoutFileName);

                    // if no custom err msg on err/out streams, just return a message
                    if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0)
                    {
                        // create a default error message
                        errorMsg = "Failed executing command. Return code: " + rtnCode + ". Please check log file for error details.";
                    }
                }

                // throw an exception
                throw new TRetrievalUtilException("***ERROR - " + errorMsg);
            }

            // generate file list
            generateFileList();
        } catch (IOException ioExp)
        {
            throw new TRetrievalUtilException(ioExp);
        }
    }

    /**
     * build command line
     *
     * @return cmdLine the command line object
     */
    abstract TOdCommandLine buildCmdLine();

    /**
     * log command line
     *
     * @param cmdLine the command line to log
     * @param logger the logger object
     */
    protected void logCmdLine(TOdCommandLine cmdLine, Logger logger)
    {
        // get command line
        String[] commandToLog = cmdLine.getCommandline();

        // hide the password
        for (int i = 0; i < commandToLog.length; i++)
        {
            if (commandToLog[i] == null)
            {
                continue;
            }

            // Only the first "-Y" argument is masked: everything after its first comma is
            // replaced. An argument with no comma is logged as is.
            if (commandToLog[i].startsWith("-Y"))
            {
                // get the index of ","
                int index = commandToLog[i].indexOf(",");
                // hide the password
                if (index != -1)
                {
                    commandToLog[i] = commandToLog[i].substring(0, index+1) +
                                        "<encrypted>";

                }
                break;
            }
        }

        // convert command to string
        String commandStrToLog = TOdCommandLine.toString(commandToLog);

        // log the command
        logger.info("Executing: " + commandStrToLog);
    }

	/**
     * generate the file list from the vss output file
     */
    private void generateFileList()
    {
        String keyword = null;
        String line = null;
        String getKeyword = "Getting ";
        String modifyKeyword = "Replacing local copy of ";

        try
        {
            // read the vss output file
            String filelist = fTempOutputFileName;

            // create a temp file to hold the files' path
            File dirFile = new File(fTempDir);
            // Each run creates a new list file; a previous one is only removed at JVM exit.
            File newFile = File.createTempFile("vssfilelist", null, dirFile);
            newFile.deleteOnExit();
            fFileList = newFile.getAbsolutePath();
        } catch (IOException ioExp)
        {
            throw new TRetrievalUtilException("***ERROR - Unable to create filelist file.");
        }
        // get the input stream for the file list
        BufferedReader outputReader = null;
        BufferedWriter bw = null;
        try
        {
            // create the output buffer
            bw = new BufferedWriter(new FileWriter(fFileList));

            // read each line from the list
            line = null;
            outputReader = new BufferedReader(new FileReader(fTempOutputFileName));
            String currentPath = null;
            String subPath = null;
            while ((line = outputReader.readLine()) != null)
            {
                line  = line.trim();
                if (line.length() == 0)
                {
                    continue;
                } else if (line.startsWith("$"))
                {
                    if ( (currentPath != null) && (currentPath.length() > 0)
                          && line.startsWith(currentPath + "/"))
                    {
                        // Nested header under the current root: the text after root + "/" becomes
                        // a relative sub-folder, minus the header's last character, plus a
                        // separator. For example, with root "$/app", the header "$/app/lib"
                        // followed by one trailing character gives "lib" + separator.
                        subPath = line.substring(currentPath.length()+1, line.length() - 1) + File.separator;
                    } else
                    {
                        // A header not under the current root becomes the new root, with an empty
                        // sub-path. Its last character is dropped, so a root is only ever the
                        // first header of a run of nested headers.
                        currentPath = line.substring(0, line.length() - 1);
                        subPath = "";
                    }
                    continue;
                }

                // reset keyword
                keyword = null;

                // determine keyword
                if (line.startsWith(getKeyword))
                {
                    keyword = getKeyword;
                } else if (line.startsWith(modifyKeyword))
                {
                    keyword = modifyKeyword;
                }

                if (keyword != null)
                {
                    // trim out the keyword
                    line = line.substring(keyword.length());

                    // get file path
                    if (fLocalPath != null && !fLocalPath.endsWith(File.separator))
                    {
                        // This appends to the field itself, so the trailing separator persists for
                        // later lines and later calls.
                        fLocalPath += File.separator;
                    }
                    // The file path is the local path, then the resolved sub-path, then the name
                    // after the keyword. For example, local path C:\out, sub-path lib\ and
                    // "Getting a.txt" give C:\out\ + resolved lib\ + a.txt.
                    line = (fLocalPath == null ? "" : fLocalPath) + TOdFileUtil.resolveFilePath(subPath) + line;

                    // add this item to the list
                    bw.write(line);
                    bw.newLine();
                }
            }
        } catch (Exception exp)
        {
            // throw new TRetrievalUtilException
            throw new TRetrievalUtilException(exp);
        } finally
        {
            // Close failures are ignored so that a parsing exception, if any, is the one thrown.
            try
            {
                // close the bufferedReader
                if (outputReader != null) outputReader.close();
            } catch (Exception exp) { }

            try
            {
                // close the bufferedWriter
                if (bw != null) bw.close();
            } catch (Exception exp) { }
        }
    }

    /**
     * get the file list
     *
     * @param logger the logger object
     */
    public Iterator getFileList(Logger logger) throws Exception
    {
        // Before a successful run fFileList is null.
        return new AdapterFileListIterator(fFileList, logger);
    }

    /**
     * vss thread class
     */
    public static class TVssThread extends Thread
    {
        // stream handler
        private TOdStreamHandler fStreamHandler = null;

        // vss exe object
        private TOdExecute fExe = null;

        // flag end
        private boolean fEnd = false;

        // owning vss object
        private final TVssObject fOwner;

        /**
         * constructor
         */
        public TVssThread(final TVssObject owner, TOdStreamHandler streamHandler, TOdExecute exe)
        {
            fOwner = owner;
            fEnd = false;
            fStreamHandler = streamHandler;
            fExe = exe;
        }

        /**
         * end the thread
         */
        public void end()
        {
            // This only sets the flag; run() notices it after its current 100 ms sleep, and no
            // join is done, so one more setError can still follow.
            fEnd = true;
        }

        /**
         * run
         */
        public void run()
        {
            try
            {
                // make sure fStreamHandler is not null
                if (fStreamHandler == null || fExe == null)
                {
                    // Without a handler or exe there is nothing to report into, so the thread
                    // exits at once.
                    return;
                }

                String result = null;
                while(true)
                {
                    // read from the temp stdout file
                    result = TOdFileUtil.convertFileToString(fOwner.fTempStdoutFileName);
                    // Each poll re-reads the whole stdout file, so the error is overwritten with
                    // the full current content rather than appended.
                    if (result != null && result.trim().length() != 0)
                    {
                        // Output mentioning Username or Password is reported with a fixed message
                        // instead of the raw text.
                        if (result.indexOf("Username") != -1 || result.indexOf("Password") != -1)
                        {
                            fExe.setError("Invalid username or password.");
                        } else
                        {
                            fExe.setError(result);
                        }
                    }

                    // go to sleep
                    this.sleep(100);

                    // check see if it is time to stop
                    if (fEnd)
                    {
                        break;
                    }
                }
            } catch (Exception exp)
            {
            }
        }
    }
}

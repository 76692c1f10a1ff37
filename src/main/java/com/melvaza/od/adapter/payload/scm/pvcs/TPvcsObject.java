/*
 * Holds the options for one run of the pcli command-line tool, renders each option as a
 * command-line argument fragment, runs the tool and turns a failed run into an exception. Callers
 * fill the fields through string setters. Most setters trim their input and ignore null or blank
 * text, and the yes/no setters change a flag only for those two words. The protected getters
 * return one fragment each, or an empty string, for the subclass's buildCmdLine to assemble. The
 * constructor creates two temp files that run rewrites with the tool's stdout and stderr on every
 * call, and finalize deletes them. run builds the command, logs it with the password masked,
 * executes it and picks the most informative error text on failure.
 */
package com.melvaza.od.adapter.payload.scm.pvcs;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.util.AdapterFileListIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base of the pcli command objects: a subclass only supplies buildCmdLine, while option storage,
 * argument formatting, execution, logging and the file-list iterator live here.
 */
abstract class TPvcsObject
    {
        // Global
        protected String     fExecPath     = null;
        /**
         * Entities added by setEntity in call order; stays null until the first non-blank entity
         * arrives, which getEntitySize and getEntity both allow for.
         */
        protected Vector /* String */ fEntityList  = null;

        protected String  fProjectDB           = null;
        protected String  fUserId              = null;
        protected String  fPassword            = null;
        /**
         * When true, getLogin treats fPassword as Base64 text and decodes it before building the
         * -id argument.
         */
        protected boolean fPasswordEncoded     = false;
        protected String  fLocalPath           = null;
        protected boolean fAutoResponse        = false;
        protected String  fOutputFileName      = null;
        protected String fBaseProject          = null;
        protected String fProjectPath          = null;
        protected String fWorkSpace            = null;
        protected boolean fLockRevision        = false;
        protected boolean fRecursive           = false;
        protected boolean fWritable            = false;
        /**
         * Starts true, so getOverride emits -o unless setOverride receives "no".
         */
        protected boolean fOverride            = true;   // default Yes
        protected String  fPromotionGroup      = null;
        protected String  fRevision            = null;
        protected String  fVersion             = null;
        protected String  fDateTime            = null;
        protected boolean fFileUseCurrentTime  = false;
        protected String  fFileNewerThan       = null;
        /**
         * Kept as raw text rather than a boolean so that getAllowBranching can emit -yb, -nb or
         * nothing at all; fAllowMultiLock works the same way with -ym and -nm.
         */
        protected String  fAllowBranching      = null;
        protected String  fAllowMultiLock      = null;
        protected String  fTempDir             = null;
        /**
         * Absolute paths of the two files made by the constructor; run rewrites them on each call
         * and finalize deletes them.
         */
        protected String  fTempOutputFileName  = null;
        protected String  fTempErrorFileName   = null;
        /**
         * Path given to AdapterFileListIterator by getFileList; finalize removes the file it names
         * when the field is set.
         */
        protected String  fFileList            = null;

        protected TPvcsObject(String tempDir)
        {
            // tempDir names the directory for both temp files; an IOException from creating either
            // one is rethrown as a TRetrievalUtilException with a fixed message.
            fTempDir = tempDir;

            try
            {
                // Constructor of a TPvcsObject creates 2 temporary output and error file.
                File dir = new File ( fTempDir );

                // Create temp PVCS output file
                File temp = File.createTempFile ( "pvcsoutput", null, dir );
                // deleteOnExit removes the files when the JVM exits, even if finalize never runs
                // for this object.
                temp.deleteOnExit();
                fTempOutputFileName = temp.getAbsolutePath();

                // Create temp PVCS error file
                temp = File.createTempFile ( "pvcserror", null, dir );
                temp.deleteOnExit();
                fTempErrorFileName = temp.getAbsolutePath();
            }
            catch ( IOException  e )
            {
                throw new TRetrievalUtilException ( "***ERROR - Unable to create temporary output/error file." );
            }
        }

        /**
         * Runs when the garbage collector reclaims the object; each path is set to null after
         * removal, so a second call skips it.
         */
        protected void finalize()
        {
            // Finalize will delete the temp output and error files
            if ( fTempOutputFileName != null )
            {
                TOdFileUtil.removeFile ( fTempOutputFileName );
                fTempOutputFileName = null;
            }

            if ( fTempErrorFileName != null )
            {
                TOdFileUtil.removeFile ( fTempErrorFileName );
                fTempErrorFileName = null;
            }

            if ( fFileList != null )
            {
                TOdFileUtil.removeFile ( fFileList );
                fFileList = null;
            }
        }

        protected void setExecPath(String str)
        {
            // Null or blank input leaves any earlier path in place; otherwise the trimmed text
            // passes through TOdFileUtil.resolveFilePath before it is stored.
            if (((str != null) && ((str = str.trim()).length() != 0)))
            {
                fExecPath = TOdFileUtil.resolveFilePath(str);
            }
        }

        /**
         * Stored as given; trimming and the blank check happen in getProjectDatabase.
         */
        protected void setProjectDatabase(String str)
        {
            fProjectDB = str;
        }

        protected void setUserId(String str)
        {
            // Null or blank input is ignored, so a user id that is already set cannot be cleared
            // through this setter; setPassword follows the same rule.
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    fUserId = str;
                }
            }
        }

        protected void setPassword(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    fPassword = str;
                }
            }
        }

        protected void setPasswordEncoded(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    // Only "yes" or "no", case-insensitive after trimming, change the flag; any
                    // other word, such as "true", leaves the previous value, and the other yes/no
                    // setters below behave the same way.
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fPasswordEncoded = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fPasswordEncoded = false;
                    }
                }
            }
        }

        protected void setLocalPath(String str)
        {
            fLocalPath = str;
        }

        protected void setAutoResponse(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fAutoResponse = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fAutoResponse = false;
                    }
                }
            }
        }

        protected void setOutputFileName(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    fOutputFileName = str;
                }
            }
        }

        protected void setBaseProject(String str)
        {
            // Stored untrimmed; getBaseProject trims and checks it when the argument is built.
            fBaseProject = str;
        }

        protected void setProjectPath(String str)
        {
            fProjectPath = str;
        }

        protected void setWorkSpace(String str)
        {
            fWorkSpace = str;
        }

        protected void setLockRevision(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fLockRevision = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fLockRevision = false;
                    }
                }
            }
        }

        protected void setRecursive(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fRecursive = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fRecursive = false;
                    }
                }
            }
        }

        protected void setWritable(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fWritable = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fWritable = false;
                    }
                }
            }
        }

        protected void setOverride(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fOverride = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fOverride = false;
                    }
                }
            }
        }

        protected void setPromotionGroup(String str)
        {
            fPromotionGroup = str;
        }

        protected void setRevision(String str)
        {
            fRevision = str;
        }

        protected void setVersion(String str)
        {
            fVersion = str;
        }

        protected void setDateTime(String str)
        {
            fDateTime = str;
        }

        protected void setFileUseCurrentTime(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (str.equalsIgnoreCase("yes"))
                    {
                        fFileUseCurrentTime = true;
                    }
                    else if (str.equalsIgnoreCase("no"))
                    {
                        fFileUseCurrentTime = false;
                    }
                }
            }
        }

        protected void setFileNewerThan(String str)
        {
            fFileNewerThan = str;
        }

        protected void setAllowBranching(String str)
        {
            fAllowBranching = str;
        }

        protected void setAllowMultiLock(String str)
        {
            fAllowMultiLock = str;
        }

        /**
         * Each non-blank call appends, so duplicates are kept and order follows the calls; for
         * example, " a.c " then "b.h" gives size 2, with entity 0 equal to "a.c".
         */
        protected void setEntity(String str)
        {
            if (str!=null)
            {
                str = str.trim();
                if (str.length()!=0)
                {
                    if (fEntityList==null)
                    {
                        fEntityList = new Vector();
                    }
                    fEntityList.addElement(str);
                }
            }
        }

        // ---------------------------
        // -- Command Line Helper Methods
        // ---------------------------
        protected String getExecCommand()
        {
            // With no exec path, the bare name pcli is returned and the operating system finds the
            // tool on its PATH.
            if (this.fExecPath==null)
            {
                return ("pcli"); // Use pcli from PATH.
            }
            else
            {
                // Adds a separator only when one is missing; on Windows, "C:\tools" and
                // "C:\tools\" both yield "C:\tools\pcli".
                if (this.fExecPath.endsWith(File.separator))
                {
                    return (this.fExecPath+"pcli");
                }
                else
                {
                    return (this.fExecPath+File.separator+"pcli");
                }
            }
        }

        protected String getProjectDatabase() // -pr<project database>
        {
            // Trims the field in place as a side effect, so later reads see the trimmed value; a
            // null or blank value yields an empty string, never null, as in the other value
            // getters.
            if ((fProjectDB!=null) && ((fProjectDB = fProjectDB.trim()).length()!=0))
            {
                return ("-pr"+fProjectDB);
            }
            else
            {
                return ("");
            }
        }

        protected String getLogin() // -id<username:password>
        {
            // With no user id there is no -id argument at all, even if a password was set.
            if (fUserId!=null)
            {
                if (fPassword==null)
                {
                    // A missing password becomes empty and is saved back into the field, giving
                    // "-iduser1:" with nothing after the colon.
                    fPassword = "";
                }

                String decodedPassword = fPassword;

                // Decoding is skipped for an empty password, so an empty value is passed through
                // whether or not it is marked encoded.
                if ((!fPassword.equals("")) && (fPasswordEncoded))
                {
                    try
                    {
                        // An IllegalArgumentException from B64Code.decode is rethrown as
                        // TRetrievalUtilException with a fixed message that leaves the password
                        // out.
                        decodedPassword = B64Code.decode(fPassword);
                    }
                    catch (IllegalArgumentException illegalArgExp)
                    {
                        throw new TRetrievalUtilException("***ERROR - The password is not encoded properly.");
                    }
                }
                // The returned string carries the decoded password in plain text; logCmdLine masks
                // everything after the first colon of the -id argument before logging.
                return ("-id"+fUserId+":"+decodedPassword);
            }
            else
            {
                return ("");
            }
        }

        protected int getEntitySize()
        {
            // An empty list and a list that was never created both report 0.
            if (fEntityList==null)
            {
                return (0);
            }
            return (fEntityList.size());
        }

        protected String getEntity(int nPos)
        {
            // Positions outside 0 to size-1, or no entities at all, give null instead of throwing.
            if ((fEntityList!=null) &&
                (nPos>=0) && (nPos<fEntityList.size()))
            {
                return ((String)fEntityList.elementAt(nPos));
            }
            return (null);
        }

        /**
         * Unlike the other getters, this one creates the destination directory, including missing
         * parents, on each call where the directory does not exist yet.
         */
        protected String getLocalpath() // -a<local path destination>
        {
            String str = null;
            if (fLocalPath==null)
            {
                str = "";
            }
            else
            {
                File directory = new File(fLocalPath);
                if (!directory.exists() )
                {
                    boolean status = directory.mkdirs();
                    // A false result from mkdirs, for example when permission is lacking, becomes
                    // a TRetrievalUtilException naming the path; an empty fLocalPath also lands
                    // here, since it is not treated as unset.
                    if (status==false)
                    {
                        throw new TRetrievalUtilException("Directory "+fLocalPath+" creation was not successful for an unknown reason");
                    }
                }
                str = ("-a"+fLocalPath);
            }
            return (str);
        }

        protected String getAutoResponse() // if yes => -y else => -n
        {
            // Always emits one of the two flags, so pcli receives -n when auto response was never
            // set.
            if (fAutoResponse==true)
            {
                return ("-y");
            }
            else
            {
                return ("-n");
            }
        }

        protected String getOutputFileName() // -xo<output filename>
        {
            // For " out.txt " this gives "-xoout.txt", since the field is trimmed first and the
            // prefix is joined without a space.
            if ((fOutputFileName!=null) && ((fOutputFileName = fOutputFileName.trim()).length()!=0))
            {
                return ("-xo"+fOutputFileName);
            }
            else
            {
                return ("");
            }
        }

        protected String getBaseProject() // -bp<project name>
        {
            if ((fBaseProject!=null) && ((fBaseProject = fBaseProject.trim()).length()!=0))
            {
                return ("-bp"+fBaseProject);
            }
            else
            {
                return ("");
            }
        }

        protected String getProjectPath() // -pp<project path>
        {
            if ((fProjectPath!=null) && ((fProjectPath = fProjectPath.trim()).length()!=0))
            {
                return ("-pp"+fProjectPath);
            }
            else
            {
                return ("");
            }
        }

        protected String getWorkSpace() // -sp<workspace path>
        {
            if ((fWorkSpace!=null) && ((fWorkSpace = fWorkSpace.trim()).length()!=0))
            {
                return ("-sp"+fWorkSpace);
            }
            else
            {
                return ("");
            }
        }

        protected String getLockRevision() // -l
        {
            if (fLockRevision==true)
            {
                return ("-l");
            }
            else
            {
                return ("");
            }
        }

        protected String getRecursive() // -z
        {
            if (fRecursive==true)
            {
                return ("-z");
            }
            else
            {
                return ("");
            }
        }

        protected String getWritable() // -w
        {
            if (fWritable==true)
            {
                return ("-w");
            }
            else
            {
                return ("");
            }
        }

        /**
         * Because fOverride starts true, -o is emitted by default.
         */
        protected String getOverride() // -o
        {
            if (fOverride==true)
            {
                return ("-o");
            }
            else
            {
                return ("");
            }
        }

        protected String getPromotionGroup() // -g<promotion group name>
        {
            if ((fPromotionGroup!=null) && ((fPromotionGroup = fPromotionGroup.trim()).length()!=0))
            {
                return ("-g"+fPromotionGroup);
            }
            else
            {
                return ("");
            }
        }

        protected String getRevision() // -r<revision number>
        {
            if ((fRevision!=null) && ((fRevision = fRevision.trim()).length()!=0))
            {
                return ("-r"+fRevision);
            }
            else
            {
                return ("");
            }
        }

        protected String getVersion() // -v<version number>
        {
            if ((fVersion!=null) && ((fVersion = fVersion.trim()).length()!=0))
            {
                return ("-v"+fVersion);
            }
            else
            {
                return ("");
            }
        }

        protected String getDateTime() // -d<date/time>
        {
            if ((fDateTime!=null) && ((fDateTime = fDateTime.trim()).length()!=0))
            {
                return ("-d"+fDateTime);
            }
            else
            {
                return ("");
            }
        }

        protected String getFileUseCurrentTime() // -t
        {
            if (fFileUseCurrentTime==true)
            {
                return ("-t");
            }
            else
            {
                return ("");
            }
        }

        protected String getFileNewerThan() // -u<date/time>
        {
            // Tests length()>0 where the sibling getters test !=0; for a string length the two
            // tests are equivalent.
            if ((fFileNewerThan!=null) &&
                ((fFileNewerThan = fFileNewerThan.trim()).length()>0))
            {
                return ("-u"+fFileNewerThan);
            }
            else
            {
                return ("");
            }
        }

        protected String getAllowBranching() // -yb/-nb
        {
            if ((fAllowBranching!=null) && ((fAllowBranching = fAllowBranching.trim()).length()!=0))
            {
                // Values other than yes or no, case-insensitive, give an empty string, so the
                // option is dropped without an error.
                if (fAllowBranching.equalsIgnoreCase("yes"))
                {
                    return ("-yb");
                }
                else if (fAllowBranching.equalsIgnoreCase("no"))
                {
                    return ("-nb");
                }
                else
                {
                    return ("");
                }
            }
            else
            {
                return ("");
            }
        }

        protected String getAllowMultiLock() // -ym/-nm
        {
            if ((fAllowMultiLock!=null) && ((fAllowMultiLock = fAllowMultiLock.trim()).length()!=0))
            {
                if (fAllowMultiLock.equalsIgnoreCase("yes"))
                {
                    return ("-ym");
                }
                else if (fAllowMultiLock.equalsIgnoreCase("no"))
                {
                    return ("-nm");
                }
                else
                {
                    return ("");
                }
            }
            else
            {
                return ("");
            }
        }

        // Each call uses this object's temporary output/error files.
        public void run(Logger logger)
        {
            // IOExceptions raised inside this block, from opening the temp files or from
            // execution, are wrapped in TRetrievalUtilException, so callers see one exception type
            // for setup and for tool failure.
            try
            {
                /** Create pcli command line **/
                TOdCommandLine  command = buildCmdLine();

                /** Display the command we would execute, except the password
                    is not shown. */
                logCmdLine(command, logger);

                /** Attach stderr and stdout of pcli to file. */
                FileOutputStream baos = new FileOutputStream(fTempOutputFileName);
                // Opening a FileOutputStream without append truncates the file, so each run starts
                // with empty captured output and error text.
                FileOutputStream baes = new FileOutputStream(fTempErrorFileName);

                TOdStreamHandler streamHandler = new TOdStreamHandler(baos, baes);
                streamHandler.setLogger(logger);

                TOdExecute exe = new TOdExecute(streamHandler);
                exe.setCommandline(command.getCommandline());
                // The return code only feeds the fallback error text; success or failure is
                // decided by isFailure.
                int result = exe.execute();
                if (exe.isFailure())
                {
                    String tmpStr = exe.getErrorMsg();
                    // Message priority: TOdExecute's own error text first, then captured stderr
                    // followed by stdout, and the return code only if all are blank; a failing run
                    // with no output and code 3 gives "***ERROR - Failed executing command. Return
                    // code: 3. Please check log file for error details."
                    if (tmpStr==null || (tmpStr=tmpStr.trim()).length()==0)
                    {
                        // The files are read back only after execute returns, so they hold
                        // everything the tool wrote during this run.
                        tmpStr = TOdFileUtil.convertFileToString(fTempErrorFileName);
                        tmpStr += TOdFileUtil.convertFileToString(fTempOutputFileName);
                        // If no output, use result number for error message
                        if (tmpStr==null || (tmpStr=tmpStr.trim()).length()==0)
                        {
                            tmpStr = "Failed executing command. Return code: "+result+
                                     ". Please check log file for error details.";
                        }
                    }
                    throw new TRetrievalUtilException("***ERROR - "+tmpStr);
                }

            }
            catch (IOException ioExp)
            {
                throw new TRetrievalUtilException(ioExp);
            }
        }

        /**
        * Methods that builds the command line for calling pcli
        * from a class extending TPvcsObject.
        */
        abstract TOdCommandLine buildCmdLine();


        protected void logCmdLine(TOdCommandLine command, Logger logger)
        {
            // Logging pcli command line.
            // Replace pcli passwords with a placeholder.
            String[] cmdLine = command.getCommandline();

            // Only the first argument that starts with -id is examined; the loop stops there, even
            // when that argument has no colon.
            for (int i=0; i<cmdLine.length; i++)
            {
                if ((cmdLine[i]!=null) && (cmdLine[i].startsWith("-id")))
                {
                    int nUserPasswdSeparator = cmdLine[i].indexOf(":");
                    if (nUserPasswdSeparator!=-1)
                    {
                        // hide the password
                        cmdLine[i] = cmdLine[i].substring(0, nUserPasswdSeparator+1)+
                                     "<encrypted>";
                    }
                    break;
                }
            }

            // Convert command line array into a string.
            String cmdToLog = TOdCommandLine.toString(cmdLine);

            // Log the formatted command line string.
            logger.info("Executing: "+cmdToLog);
        }

        /**
         * Each call builds a new AdapterFileListIterator over the path in fFileList, passing the
         * logger on to it.
         */
        public Iterator getFileList(Logger logger) throws Exception
        {
            return new AdapterFileListIterator(fFileList, logger);
        }
    }

package com.melvaza.deploy.util;

import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogWriter;
import com.melvaza.log.TLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/*********************************************************************
 *
 * Contains logging methods for producing timestamped multi-line output
 * with special format to the debug stream.
 *
 * This utility class also logs exceptions in custom way.
 *
 **********************************************************************/
public class TLogUtil {
    /** **********************************************************************
     * Synchronization objects for log rollover
     * *********************************************************************
     */
    public static String serverRollOverLock = "SERVERROLLOVERLOCK";

    /**
     * Each vector holds the paths of one kind of log currently being rolled over and is passed to
     * rollover as logLockVector. A path is present at most once, because setupDeployLogRollover
     * adds it only when absent, under the vector's own monitor.
     */
    public static Vector srcMacroLogRollOverLock = new Vector();
    public static Vector rcvMacroLogRollOverLock = new Vector();
    public static Vector srcMicroLogRollOverLock = new Vector();
    public static Vector rcvMicroLogRollOverLock = new Vector();

    /** **********************************************************************
     * Log level names that can be used as Class Variables
     * *********************************************************************
     */
    public static final String VERBOSE = "VERBOSE";
    public static final String NORMAL = "NORMAL";
    public static final String ERROR = "ERROR";
    public static final String UNSPECIFIED = "UNSPECIFIED";
    public static final String defaultLogLevel = VERBOSE;

    /*************************************************************************
     * These literals are used in customizing the logging behavior
     ************************************************************************/
    public static final long kDefaultRolloverSize = 32000 * 1024;
    /**
     * kDefaultRolloverSize is 32000 * 1024 = 32,768,000 bytes, computed in int arithmetic and well
     * inside its range. This label is not derived from that value, so the two must be changed
     * together.
     */
    public static final String kDefaultRolloverSizeStr = "32Mb";
    /**
     * 9999 is the largest count that deriveRolloverSuffix still pads to exactly four digits.
     */
    public static final long kDefaultMaxBackupIndex = 9999;

    /*************************************************************************
     * Component names used in messages
     ************************************************************************/
    public static String API = "API";
    public static String ENG = "ENG";
    public static String SEC = "SEC";
    public static String CFG = "CFG";
    public static String SVR = "SVR";
    public static String NETCACHE = "NETCACHE";
    public static String CLT = "CLT";
    public static String WEB = "WEB";
    public static String WS1 = "WS1";
    public static String WS2 = "WS2";

    /** **********************************************************************
     * YES/NO values used in parameter settings
     * *********************************************************************
     */
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String defaultGRC = NO;

    /*************************************************************************
     * Server log config features
     ************************************************************************/
    public static String serverLogLevel = null;
    public static String serverGRC = null;
    public static long serverCfgRollSize = kDefaultRolloverSize;
    public static long serverMaxBackupIndex = kDefaultMaxBackupIndex;
    public static String serverLogDirStr = null;
    /**
     * These stay null until set by the server. serverLogRollover needs serverLogFilePathStr set,
     * since a null path makes the File constructor throw NullPointerException.
     */
    public static String serverLogFilePathStr = null;
    /**
     * While this is null, every log, logln and logBln call writes to standard output instead.
     */
    public static TLogger serverLogger = null;


    /*************************************************************************
     * Date formatting properties
     ************************************************************************/
    protected static SimpleDateFormat msgDateformatter =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", new Locale("en", "US"));
    public static final String kGMT = "GMT";

    /*************************************************************************
     * Allow calling classes to set their own log date formatter
     **************************************************************************/
    public static void setDateFormatter(String fmtString) {
        // A null argument leaves the current formatter in place. An invalid pattern makes the
        // SimpleDateFormat constructor throw IllegalArgumentException, which also leaves it
        // unchanged. The replacement keeps the fixed US English locale, so month and zone text do
        // not follow the platform default.
        if (fmtString != null & fmtString != "")
            msgDateformatter =
                new SimpleDateFormat(fmtString, new Locale("en", "US"));
    }

    /*************************************************************************
     * Allow access to msg date formatter.
     ***********************************************************************/
    public static SimpleDateFormat getDateFormatter() {
        return msgDateformatter;
    }

    /*************************************************************************
     * Returns the component/type tag and timestamp for messages from od
     ************************************************************************/
    public static String msgHeader(String component, String msgnum) {
        // Builds "<component> <msgnum>: <time> ", or "<component>: <time> " when msgnum is empty.
        // The trailing space lets callers append message text directly.
        Date now = new Date();
        StringBuffer buf = new StringBuffer();
        if (msgnum == "") {
            buf.append(component + ": ");
        } else {
            buf.append(component + " " + msgnum + ": ");
        }
        String fmt = msgDateformatter.format(now);
        buf.append(fmt);
        // The argument to getGMTString depends on whether the formatted time already ends in GMT,
        // as it can with a pattern ending in z under a GMT time zone.
        if (!fmt.endsWith(kGMT)) {
            //append gmt
            buf.append(TOdUtil.getGMTString(now, " " + kGMT));
        } else {
            buf.append(TOdUtil.getGMTString(now, null));
        }
        buf.append(" ");
        return buf.toString();
    }

    /*************************************************************************
     * Returns the component/type tag and timestamp for messages from od
     ************************************************************************/
    public static String msgHeader(String component) {
        return msgHeader(component, "");
    }

    /*************************************************************************
     * Returns the formatted stack trace of the given Exception
     *
     * @param   e   an Exception
     * @return  a formatted stack trace String containing exception's stack
     *          trace and headed by the exception message
     ************************************************************************/
    public static String stackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // The leading and trailing newlines put the trace on its own lines when it is appended
        // after a header.
        String stackTrace = "\n" + sw.toString() + "\n";
        return stackTrace;
    }

    /** ************************************************************************
     * UTILITY METHODS for LOGGING
     * *********************************************************************
     */

    /*************************************************************************
     * Logs a message fragment with timestamped <component> header.
     * This should only be used when building multi-line consecutive
     * messages with one call for timestamp header and one for end of line.
     * Every call to this method logs a line of output.
     ************************************************************************/
    public static void log(String compStr, String msgnum, String msgline) {
        // serverLogRollover holds serverRollOverLock while it closes, renames and reopens the
        // server log. Holding it here keeps a message from reaching a logger in mid-rollover.
        synchronized (serverRollOverLock) {
            if (TLogUtil.serverLogger != null) {
                TLogUtil.serverLogger.debugEvent(msgHeader(compStr, msgnum) +
                                                 msgline);
                // serverLogger is read again because it is a public static field that
                // checkServerLogExist can clear without taking this lock.
                if (TLogUtil.serverLogger != null)
                    TLogUtil.serverLogger.flushAll();
            } else {
                // This is the fallback when no server logger is installed; println ends the line
                // itself.
                System.out.println(msgHeader(compStr, msgnum) + msgline);
            }
        }
    }

    public static void log(String compStr, String msgline) {
        log(compStr, "", msgline);
    }

    /*************************************************************************
     * Logs a message with timestamped <component> header
     *
     * @param   compStr name of Java component raising the exception
     * @param   msgline text of the message to be logged
     ************************************************************************/
    public static void logln(String compStr, String msgnum, String msgline) {
        synchronized (serverRollOverLock) {
            if (TLogUtil.serverLogger != null) {
                TLogUtil.serverLogger.debugEvent(msgHeader(compStr, msgnum) +
                                                 msgline + "\n");
                if (TLogUtil.serverLogger != null)
                    TLogUtil.serverLogger.flushAll();
            } else {
                // println already ends the line, so the extra "\n" leaves a blank line after each
                // message on standard output.
                System.out.println(msgHeader(compStr, msgnum) + msgline + "\n");
            }
        }
    }

    public static void logln(String compStr, String msgline) {
        logln(compStr, "", msgline);
    }

    public static void logBln(String compStr, String msgnum, String msgline) {
        synchronized (serverRollOverLock) {
            if (TLogUtil.serverLogger != null) {
                // The leading "\n" puts an empty line before the header, separating blocks of
                // output.
                TLogUtil.serverLogger.debugEvent("\n" + msgHeader(compStr, msgnum) +
                msgline);
                if (TLogUtil.serverLogger != null)
                    TLogUtil.serverLogger.flushAll();
            } else {
                System.out.println("\n" + msgHeader(compStr, msgnum) + msgline);
            }
        }
    }

    public static void  logBln(String compStr, String msgline) {
        logBln(compStr, "", msgline);
    }

    /**
     * For Base and Receiver use the following pattern to create the log
     * name
     */
    public static String serverLogName(boolean recvFlag) {
        // Builds "<host>_odbase.log" or "<host>_odrcvr.log". The od.inst.name value goes after the
        // host unless it is "initial" in any letter case; host "myhost" and instance "inst2" give
        // "myhost_inst2_odrcvr.log".
        String localhost = "";
        String svrType = "od";
        try {
            InetAddress localHostAddr = InetAddress.getLocalHost();
            String host = localHostAddr.getHostName();
            if (host != null)  // just in case
                localhost = TOdUtil.getShortHostName(host);
        } catch (java.io.IOException IE) {
            // getLocalHost throws UnknownHostException, which is an IOException. The name then
            // starts with "_", as in "_odbase.log".
            localhost = "";
        }
        if (recvFlag) {
            svrType = "odrcvr";
        } else {
            svrType = "odbase";
        }
        String serverLogName;
        // include instance name
        String odInstName =
            System.getProperty("od.inst.name", "initial"); //Default to initial.
        if (odInstName.equalsIgnoreCase("initial")) {
            serverLogName = localhost + "_" + svrType +".log";
        } else {
            serverLogName = localhost + "_" + odInstName  + "_" +
                                   svrType + ".log";
        }
        return serverLogName;
    }

    /**
     * This method is used to extract the log file sequence number suffix.
     * This method scans the input filepath to find the next available rollover
     * suffix number and returns it in a suffix.
     *
     * The sequence number can range from 0001 to serverMaxBackupIndex.
     *
     * This routine keeps track of its state via
     * the count number specified in the filename.cnt file adjacent to filename.
     * The count initializes and reinitializes to 1 and loops to
     * serverMaxBackupIndex and then reinitializes to 1.
     *
     * Algorithm:
     * 1) Check if the file.cnt exists and count is no greater than
     * serverMaxBackupIndex, if so get the number and increment the
     * previous number by 1 and use this number as the possible suffix #.
     * The number is padded with 0s to four digits.
     * 2) Else, it means there is no filename.cnt file, then create this file
     * and write 0001 to it.
     * 3) If the file path is null, return null.
     *
     * @param outputPath
     * @returns a String representing the new suffix string to be added
     * to the deployment log name.
    */
    public static String  deriveRolloverSuffix(String outputPath) {
        // The .cnt file beside the log holds the last suffix used. If it contains "0041", 41 + 1 =
        // 42 is padded to "0042", written back and returned. With no file the count starts from
        // "0" and gives "0001". Nothing here locks, so callers must serialize calls for one path
        // or two of them may get the same suffix.
        int suffixNum = 0;
        String numStr;
        String suffixStr = null;
        StringBuffer workStr;
        BufferedReader br;
        java.io.PrintWriter pw;

        // if no filename to work with return null
        if (outputPath != null ) {
            suffixStr = "0";
            File cntFile = new File(outputPath + ".cnt");
            if (cntFile.exists()) {
                try {
                    br = new BufferedReader(new FileReader(cntFile));
                    // An empty .cnt file makes readLine return null, and parseInt(null) throws
                    // NumberFormatException. That restarts the count at "0001", as does any
                    // non-numeric content.
                    suffixStr = br.readLine();
                    br.close();
                } catch (IOException ioErr) {} //SWALLOW
            }
            try {
                suffixNum = Integer.parseInt(suffixStr);
                suffixNum++;
                numStr = Integer.toString(suffixNum);

                // Past serverMaxBackupIndex the count wraps, so with the default 9999, "9999" is
                // followed by "0001". If serverMaxBackupIndex is raised above 9999, counts from
                // 10000 up are returned unpadded.
                if (suffixNum <= serverMaxBackupIndex ) {
                    // Zero-pads to four digits: 7 gives "0007" and 123 gives "0123".
                    if (suffixNum < 10)  suffixStr = "000";
                    else if (suffixNum < 100)  suffixStr = "00";
                    else if (suffixNum < 1000) suffixStr = "0";
                    else suffixStr = "";
                    workStr = new StringBuffer(suffixStr);
                    workStr.append(numStr);
                    suffixStr = workStr.toString();
                } else {
                    suffixStr = "0001";
                }
            } catch (NumberFormatException nfErr) {
                suffixStr = "0001";
            }
            try {
                // A failed write is ignored, so the next call rereads the old count and returns
                // the same suffix again.
                pw = new java.io.PrintWriter(new FileWriter(cntFile) );
                pw.println(suffixStr);
                pw.close();
            } catch (IOException ioErr) {} //SWALLOW               
        }
        return suffixStr;
    }


    /*
     * This method does all the work necessary to perform a deployment roll over
     * if the log file reached the size limit.
     *
     * If chkDeployLogLock is true, the threads will go through the the logLockVector
     * for the deployment detail log name. If the name is found then this roll
     * over will be skipped other wise the name is added to the vector
     * then do the roll over.
     *
     * @param outputPath the full path name of the deployment detail log
     * @param forceRollover force to do rollover not matter what
     * @param rolloverSize The size of the file when it reach this size roll over will happen
     * @param chkDeployLogLock whether to use the logLockVector
     * @param logLockVector logLockVector for the deployment detail log name
     *
     * @return the suffix of the log file if success rolled over otherwise null
     */
    public static String rollover(String outputPath, boolean forceRollover, long rolloverSize) throws TLogUtilException {
        return (rollover(outputPath, forceRollover, rolloverSize, false, null));

    }

    /**
     * Returns the suffix only when the file was renamed, otherwise null. With chkDeployLogLock the
     * path is reserved in logLockVector and released on every path that returns null. It stays
     * reserved after a successful rollover or when forceRollover throws, so the caller must then
     * release it with rmLogPathInLogLock.
     */
    public static String rollover(String outputPath, boolean forceRollover,  long rolloverSize, boolean chkDeployLogLock, Vector logLockVector) throws TLogUtilException {
        boolean needRmLogNameInLogLock = false;
        String rolloverSuffix = null;
        boolean doRollover = false;
        File f = new java.io.File(outputPath);
        // An unforced rollover needs a positive rolloverSize and a file strictly larger than it. A
        // path another thread has reserved is skipped at once rather than waited for.
        if (forceRollover == false && rolloverSize > 0) {
            if (chkDeployLogLock) {
                if (setupDeployLogRollover(outputPath, logLockVector) == true) {
                    needRmLogNameInLogLock = true;
                    if (f.exists() && f.length() > rolloverSize) {
                        doRollover = true;
                    } else {
                        doRollover = false;
                        if (needRmLogNameInLogLock) {
                            rmLogPathInLogLock(outputPath, logLockVector);
                            needRmLogNameInLogLock = false;
                        }
                    }
                } else {
                    doRollover = false;
                }
            } else {
                    if (f.exists() && f.length() > rolloverSize) {
                        doRollover = true;
                    } else {
                        doRollover = false;
                    }
            }
        }
        if (forceRollover) {
            if (chkDeployLogLock) {
                if (setupDeployLogRollover(outputPath, logLockVector) == true) {
                    needRmLogNameInLogLock = true;
                    doRollover = true;
                } else {
                    doRollover = false;
                }
            } else {
                doRollover = true;
            }
        }
        // A forced rollover of a missing file also returns null, after releasing its reservation.
        if (doRollover && f.exists() ) {
            rolloverSuffix = deriveRolloverSuffix(outputPath);
            forceRollover(outputPath, rolloverSuffix);
            return (rolloverSuffix);
        } else {
            if (needRmLogNameInLogLock) {
                rmLogPathInLogLock(outputPath, logLockVector);
            }

        }
        return (null);
    }

/*
     * Renames the log file to its path followed by the given suffix.
     *
     * @param outputPath the full path name of the deployment detail log
     * @param suffixStr the suffix appended to the renamed log
*/
    public static void forceRollover(String outputPath, String suffixStr) throws TLogUtilException {
        // Renames outputPath to outputPath followed directly by the suffix: "deploy.log" and
        // "0042" give "deploy.log0042". A null suffix is reported as LOGUTIL_FILE_NOT_FOUND_ERROR.
        // Every failure surfaces as an unchecked TLogUtilException.
        TLogUtilException logErr = null;

        if (suffixStr == null) {
            logErr = new TLogUtilException(TLogUtilException.LOGUTIL_FILE_NOT_FOUND_ERROR);
            throw logErr;
        }

        String rolloverFilepath = outputPath + suffixStr;

        File f = new java.io.File(outputPath);
        if (f.exists()) {

            if (rolloverFilepath != null) {
                File rf = new java.io.File(rolloverFilepath);
                boolean isSuccess;


                // The existing target, such as an older backup reached again after the counter
                // wrapped, is deleted first. File.renameTo onto an existing file behaves
                // differently across platforms.
                if (rf.exists()) {
                    isSuccess = rf.delete();
                    if (!isSuccess) {
                        logErr = new TLogUtilException(TLogUtilException.LOGUTIL_FILE_DELETE_ERROR);
                        throw logErr;
                    }
                }


                isSuccess = f.renameTo(rf);
                if (!isSuccess) {
                    logErr = new TLogUtilException(TLogUtilException.LOGUTIL_RENAME_ERROR);
                    throw logErr;
                }

            } else {
                logErr = new TLogUtilException(TLogUtilException.LOGUTIL_FILE_NOT_FOUND_ERROR);

                throw logErr;
            }
        } else {
            logErr = new TLogUtilException(TLogUtilException.LOGUTIL_FILE_NOT_FOUND_ERROR);
            throw logErr;
        }
    }

    /******************************************************************************************
     * Check server global log, if not exist for some reason such as housekeeping being run,
     * start a log over.
     ******************************************************************************************/
    public static void checkServerLogExist() {
        // Reopens the server log at the same path when the file has disappeared. If the new writer
        // cannot be created, serverLogger stays null, so this error and later messages go to
        // standard output.
        if (serverLogFilePathStr == null)
            return;
        java.io.File f = null;
        f = new java.io.File(serverLogFilePathStr);
        if (!f.exists()) {
            if (serverLogger != null) {
                TLogger oldLogger = serverLogger;
                // serverLogger is cleared before the old logger is flushed and closed, so
                // concurrent messages fall back to standard output rather than reach a closing
                // logger.
                serverLogger = null;
                oldLogger.flushAll();
                oldLogger.closeAll();
                oldLogger = null;
            }
            TLogWriter fileWriter = null;
            TLogger logger = new TLogger();
            // Mode 31 matches the mode serverLogRollover gives its logger and writer.
            logger.setLogMode(31);
            try {
                fileWriter = new TFileLogWriter(serverLogFilePathStr);
                fileWriter.setLogMode(31);
                logger.addLogWriter(fileWriter);
                serverLogger = logger;
                logln(ENG,
                      "**WARNING**: OpenDeploy Server Global log was discovered missing ! Starting this new server log.\n"
                      + "BEGIN LOG: Logfile [" + serverLogFilePathStr + "] ---------\n"
                );
            } catch (Exception e) {
                logln(ENG, "***ERROR: Could not create log manager for server log.\nError message: " + e.getMessage());
            }
        }
    }
    /******************************************************************************************
     * Rolls the global server log over once it has grown beyond serverCfgRollSize,
     * after first checking that it still exists.
     *
     * Note: if other OD components want to use this same house keeping code they must first set
     *       TLogUtil.serverLogFilePathStr
     * @returns boolean - true if the server log was rolled over
     ******************************************************************************************/

    public static boolean serverLogRollover() {

        boolean result = false;

        // The check, close, rename and reopen all run under serverRollOverLock, so log, logln and
        // logBln cannot write in between.
        synchronized (serverRollOverLock) {
            boolean doRollover = false;
            String rolloverSuffix = null;
            String rolloverFilepath = null;


            TLogWriter fileWriter = null;
            // The replacement logger is built up front but installed only when a rollover happens.
            TLogger logger = new TLogger();
            logger.setLogMode(31);


            java.io.File f = null;
            java.io.File rf = null;
            boolean isSuccess;

            TLogUtilException logErr = null;

            // Restarting a missing log first means a deleted log is recreated even when no
            // rollover is due.
            TLogUtil.checkServerLogExist();
            f = new File(TLogUtil.serverLogFilePathStr);
            // Rolls only when the log is strictly larger than serverCfgRollSize, which defaults to
            // 32,768,000 bytes.
            if (f.exists() && f.length() > TLogUtil.serverCfgRollSize) {
                rolloverSuffix = deriveRolloverSuffix(TLogUtil.serverLogFilePathStr);

                if (rolloverSuffix != null) {
                    rolloverFilepath = TLogUtil.serverLogFilePathStr + rolloverSuffix;
                    doRollover = true;
                }
            }
            if (doRollover == true) {
                // This line goes into the old file, so that file ends with the name it is about to
                // be renamed to.
                logln(ENG,
                      "END LOG: Closing this OpenDeploy Server log file and renaming it to " + rolloverFilepath +
                      "] ---------\n");

                // close before attempting rename
                if (TLogUtil.serverLogger != null) {
                    TLogUtil.serverLogger.flushAll();
                    TLogUtil.serverLogger.closeAll();
                    TLogUtil.serverLogger = null;
                }

                // After the counter wraps, the older backup with the same suffix is replaced. This
                // caps the server backups at serverMaxBackupIndex files.
                rf = new java.io.File(rolloverFilepath);
                if (rf.exists()) {
                    isSuccess = rf.delete();
                    // A failed delete or rename throws with serverLogger already null, and leaving
                    // the synchronized block releases the lock. The log file still exists, so
                    // checkServerLogExist will not reinstall a logger, and messages go to standard
                    // output until a later rollover succeeds.
                    if (!isSuccess) {
                        logErr = new TLogUtilException(TLogUtilException.LOGUTIL_FILE_DELETE_ERROR);
                        throw logErr;
                    }
                }
                isSuccess = f.renameTo(rf);
                if (!isSuccess) {
                    logErr = new TLogUtilException(TLogUtilException.LOGUTIL_RENAME_ERROR);
                    throw logErr;
                }
                try {
                    fileWriter = new TFileLogWriter(TLogUtil.serverLogFilePathStr);
                    fileWriter.setLogMode(31);
                    logger.addLogWriter(fileWriter);
                } catch (Exception e) {
                    System.out.println(TLogUtil.msgHeader(TLogUtil.ENG) + "*** ERROR - Could not create " +
                                       "log manager for OpenDeploy server log.\n" + "Error: " + e.getMessage());
                }
                // The new logger is installed even when its writer could not be created.
                serverLogger = logger;
                // The first line of the new file names the backup it follows.
                TLogUtil.logln(TLogUtil.ENG,
                               "BEGIN LOG: Logfile [" + TLogUtil.serverLogFilePathStr + "] ---------\n" +
                               "Previous OpenDeploy Server log renamed to " + rolloverFilepath + "\n");
                result = true;
            }
        }
        return result;
    }

    /***************************************************************************
     * Checks for valid string value for log levels
     **************************************************************************/
    public static String chkAndSetLogLevel(String inLogLevel) {
        // Matching ignores case and returns the class constant itself, so "normal" comes back as
        // NORMAL. Any other value gives UNSPECIFIED, and a null argument throws
        // NullPointerException.
        String outLogLevel;
        if (inLogLevel.equalsIgnoreCase(TLogUtil.NORMAL)) {
            outLogLevel = TLogUtil.NORMAL;
        } else if (inLogLevel.equalsIgnoreCase(TLogUtil.ERROR)) {
            outLogLevel = TLogUtil.ERROR;
        } else if (inLogLevel.equalsIgnoreCase(TLogUtil.VERBOSE)) {
            outLogLevel = TLogUtil.VERBOSE;
        } else {
            outLogLevel = TLogUtil.UNSPECIFIED;
        }
        return outLogLevel;
    }

    /***************************************************************************
     * Checks for valid string value for the GRC setting
     **************************************************************************/
    public static String chkAndSetGRC(String inGRC) {
        // The same rules apply as for log levels, with YES and NO.
        String outGRC;
        if (inGRC.equalsIgnoreCase(TLogUtil.YES)) {
            outGRC = TLogUtil.YES;
        } else if (inGRC.equalsIgnoreCase(TLogUtil.NO)) {
            outGRC = TLogUtil.NO;
        } else {
            outGRC = TLogUtil.UNSPECIFIED;
        }
        return outGRC;
    }


    /***************************************************************************
     * Check if the deploymentLogPath is already being rollover 
     ***************************************************************************/
    public static boolean chkLogLock(String logPathName, Vector logLockVector) {
        // Takes no lock itself, so callers must hold the vector's monitor for the answer to stay
        // valid, as setupDeployLogRollover does. Paths compare as exact, case-sensitive strings,
        // so two spellings of one file count as different entries.
        if (logLockVector.size() == 0) {
            return false;
        }
        boolean gotIt = false;
        for (int i = 0; i < logLockVector.size(); i++) {
            String logEntry = (String)logLockVector.get(i);
            if (logPathName.equals(logEntry)) {
                gotIt = true;
                break;

            }
        }
        return gotIt;
    }


    /**
     * Register the deployment log detail name to the logLock vector
     * so other thread could not do the same deployment log after update (rollover)
     * @param logPathName The name of the deployment log
     * @param logLockVector
     */
    public static boolean setupDeployLogRollover(String logPathName, Vector logLockVector) {
        if (logPathName == null || logPathName == "") {
            log(ENG, "Deployment log name is null or empty. Will not be doing roll over.");

            return false;
        }

        boolean doRollOver = false;
        // The check and the add run in one synchronized block, so two threads cannot both reserve
        // the same path. A thread that finds the path taken gets false at once and does not wait.
        synchronized (logLockVector) {
            if (chkLogLock(logPathName, logLockVector)) {
                // Log lock is still occupied
                log(ENG, "Deployment log " + logPathName + " already being rollover.");
                doRollOver = false;
            } else {
                // Reserve the lock
                logLockVector.add(logPathName);
                doRollOver = true;
            }

        }
        return doRollOver;
    }


    /**
     * Remove the name of the deployment log from the deployLogLock vector
     * This will release the lock of the deployment log.
     * The deployment log can then be update (rollover) by other thread.
     * If the name is not in the vector then just return false.
     * @param logPathName The name of the deploy log to remove
     * @param logLockVector
     * @return true if success. If the name is not in the vector then just return false.
     */
    public static boolean  rmLogPathInLogLock(String logPathName, Vector logLockVector) {

        // Removes at most one entry, which is enough because setupDeployLogRollover never adds a
        // path twice. It synchronizes on the same vector as setupDeployLogRollover.
        if (logPathName == null || logPathName == "") {
            log(ENG, "Deployment log name is null or empty. Can not removing it from log lock vector.");
            return false;
        }

        boolean gotIt = false;
        // Remove the lock on log deployLogPath
        synchronized (logLockVector) {

            if (logLockVector.size() != 0) {
                for (int i = 0; i < logLockVector.size(); i++) {
                    String logEntry = (String)logLockVector.get(i);
                    if (logPathName.equals(logEntry)) {
                        logLockVector.remove(i);
                        gotIt = true;
                        break;
                    }
                }
            } else {
                gotIt = false;
            }
        }
        return gotIt;
    }

    /*******************************************************************************************
     * Logs a message with timestamped <component> header to the specified logger. if the loggger is
     * null, it will log to System out.
     *
     * @param logger the logger for logging to file if being used
     * @param message    the message to log
     *
     *******************************************************************************************/
    public static void logToLogger(TLogger logger, String message) {
        // Writes straight to the given logger without serverRollOverLock. A null logger goes
        // through logln, so the message reaches serverLogger when set and standard output
        // otherwise.
        if (logger != null) {
            logger.debugEvent(TLogUtil.msgHeader(TLogUtil.ENG, "") + message);
            logger.flushAll();
        } else {
            TLogUtil.logln(TLogUtil.ENG, message);
        }
    }
}

package com.melvaza.config100;

import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogWriter;
import com.melvaza.log.TLogger;

import java.io.PrintWriter;
import java.sql.SQLException;

public class Debug {

    /**
     * Any failure while creating the writer is printed to standard error. The logger is kept,
     * possibly with no writer attached.
     */
    public Debug(final String logFile, final int detailLevel, final boolean append) {
        fLogger = new TLogger();

        try {
            // set the TLogger's mode
            fLogger.setLogMode(detailLevel);

            // create a LogWriter for the trace file
            final TFileLogWriter w = new TFileLogWriter(logFile, append);

            // set the correct reporting level on the file LogWriter
            w.setLogMode(detailLevel);

            // finally add the FileLogWriter as a subscriber to the TLogger.
            fLogger.addLogWriter(w);
        } catch (final Exception e) {
            System.err.println(
                getClass().getName()
                    + "caught an exception while creating a trace file.");
            e.printStackTrace(System.err);
        }
    }

    public TLogger getLogger() {
        return fLogger;
    }

    /**
     * Always returns true.
     */
    public boolean tearDownLogger() {
        fLogger.closeAll();
        return true;
    }

    public void closeLogWriter(final TLogWriter w) {
        try {
            w.close();
        } catch (final Exception e) {
            System.err.println(
                getClass().getName()
                    + "caught an exception while closing a trace file.");
            e.printStackTrace(System.err);
        }
    }

    /**
     * This is a compile-time constant, so code guarded by it is dropped.
     */
    public static final boolean kDEBUG = false;

    /*
    * Trace message types.
    */
    public static final int ENTER = 100;
    /**
     * log prints these values as numbers in the second field.
     */
    public static final int EXIT = 101;
    public static final int RANDOM = 102;
    public static final int ERROR = 103;
    public static final int WARN = 104;

    public static final String ERROR_MSG_PREFIX  = "**ERROR**:";
    public static final String INFO_MSG_PREFIX = "**INFO**:";
    public static final String WARN_MSG_PREFIX = "**WARN**:";

    public static final int ERR_OK = 0;
    public static final int ERR_SQL = 1;

    /**
     * Tracing is on only above zero. At the default of 0, only ERROR and WARN messages are
     * written.
     */
    protected static int m_traceLevel = 0;
    /**
     * Autoflush only acts on println; printIt flushes explicitly after print.
     */
    protected static PrintWriter m_trace = new PrintWriter(System.err, true);
    protected static String m_traceFile;
    protected static boolean kDoNotAppend = false;
    protected static boolean kAppend = true;

    protected static boolean fInited = false;
    protected TLogger fLogger;
    private int     fFlushCount = 0;

    public static synchronized boolean isTraceOn() {
        final boolean b = m_traceLevel > 0;
        return b;
    }

    /**
    * Must call this to initialize trace.
    * Sets not to append to file..
    */
    public static synchronized void init(final String logFile, final int detailLevel) throws Exception {
        init(logFile, detailLevel, kDoNotAppend);
    }

    /**
    * Must call this to initialize trace.
    */
    public static synchronized void init(final String logFile, final int level, final boolean append) {
        fInited = true;
    }

    /**
    * Sets the trace level; tracing is on when it is above zero.
    */
    public static synchronized void setTraceLevel(final int level) {
        m_traceLevel = level;
    }

    public static boolean isInited() {
        if (fInited) {
            return true;
        } else {
            return false;
        }
    }

    /**
    * Write a debug statement to the trace output. Errors and warnings
    * are always written; other types only when tracing is on.
    */
    public static synchronized void log(final String funcName, final int level, final String msg) {
        // Errors and warnings bypass the trace level.
        if (!isTraceOn() && level != ERROR && level != WARN) {
            return;
        }

        String begin;
        begin = funcName;
        if (level == ERROR) {
            begin = ERROR_MSG_PREFIX + funcName;
        } else if (level == WARN) {
            begin = WARN_MSG_PREFIX + funcName;
        }
        begin += "\t";
        // For example, log("f", WARN, "x") prints "**WARN**:f\t104\tx".
        printIt(begin + level  + "\t" + msg);
    }

    /**
    * Write an error statement and a Throwable to the trace output.
    */
    public static synchronized void log(final String funcName, final String msg, final Throwable ex) {
        // A null function name or message prints as an empty field.
        final String f = (funcName == null) ? "" : funcName;
        final String m = (msg == null) ? "" : msg;
        printIt(ERROR_MSG_PREFIX + "\t" + f + "\t" + m);
        log(ex);
    }

    /**
    * Write a tab-indented message to the trace output.
    */
    public static synchronized void log(final String msg) {
        printIt("\t" + msg);
    }

    /** Log an ERROR message and a Throwable
    *
    * @param msg      Error message
    * @param ex       exception
    */
    protected static void log(final String msg, final Throwable ex) {
        printIt(ERROR_MSG_PREFIX + "\t" + msg);
        log(ex);
    }

    /** Log a Throwable
    *
    * @param ex       exception
    */
    protected static void log(final Throwable ex) {

        // A null Throwable is ignored. An SQLException gets its chain details before the stack
        // trace.
        if (ex != null) {
            if (ex instanceof SQLException) {
                final SQLException sex = (SQLException) ex;
                log(sex);
            }

            ex.printStackTrace(m_trace);
        }
    }

    protected static void log(SQLException e) {
        String theErrorMsg;

        // write a line so we can pick this out of a trace file for further investigation
        theErrorMsg = ERROR_MSG_PREFIX + "\t SQLException****";
        Debug.printIt(theErrorMsg);

        // This walks the getNextException chain and writes three lines per entry.
        for (; e != null; e = e.getNextException()) {
            theErrorMsg = "\tSQLState: \t" + e.getSQLState();
            Debug.printIt(theErrorMsg);

            theErrorMsg = "\tMessage: \t" + e.getMessage();
            Debug.printIt(theErrorMsg);

            theErrorMsg = "\tVendor: \t" + e.getErrorCode();
            Debug.printIt(theErrorMsg);
        }
    }

    /**
     * Writers are flushed on every 10th call. The counter is per instance and shared with
     * debugPrintItNoNL.
     */
    public void debugPrintIt(final String str) {
        fLogger.debugEvent(str);
        fFlushCount++;
        if (10 == fFlushCount) {
            fFlushCount = 0;
            fLogger.flushAll();
        }
    }

    public void debugPrintItNoNL(final String str) {
        fLogger.debugEventNoNL(str);
        fFlushCount++;
        if (10 == fFlushCount) {
            fLogger.flushAll();
            fFlushCount = 0;
        }
    }

    /**
     * This uses print, not println, so callers supply any line break.
     */
    protected static void printIt(final String msg) {
        m_trace.print(msg);
        m_trace.flush();
    }


    /**
    * @param       exp boolean expression
    * @param       msg message string of assertion.
    *
    */
    public static void assertLog(final boolean exp, final String msg) throws EventException {
        // The failure is written to the trace output before the exception is thrown.
        if (!exp) {
            final EventException e = new EventException("Assertion Failed: " + msg);
            log(msg, e);
            throw e;
        }
    }


}

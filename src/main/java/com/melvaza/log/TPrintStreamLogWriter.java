/*
 * Writes formatted log events and debug text to a PrintStream, re-encoded through a PrintWriter in
 * the chosen charset. The constructors fill in defaults down to the four-argument one: a
 * TSimpleFormat, open/close messages on, and UTF-8. An event passes only if its class shares a bit
 * with this writer's own mode, and is then printed as one line from fLogFormatter.
 */
package com.melvaza.log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

// Write to the printOut stream

public class TPrintStreamLogWriter extends TLogWriter {

    // the java print writer
    private PrintWriter fPrintWriter = null;
    // whether to log the open() and close() messages
    private boolean fLogOpenClose = true;

    public TPrintStreamLogWriter(PrintStream printStream) throws IOException,
            UnsupportedEncodingException {
        this(printStream, new TSimpleFormat());
    }

    public TPrintStreamLogWriter(PrintStream printStream,
            TLogFormat logFormatter) throws IOException,
            UnsupportedEncodingException {
        this(printStream, logFormatter, true);
    }

    public TPrintStreamLogWriter(PrintStream printStream,
            TLogFormat logFormatter, boolean logOpenClose) throws IOException,
            UnsupportedEncodingException {
        this(printStream, logFormatter, logOpenClose, "UTF-8");
    }

    public TPrintStreamLogWriter(PrintStream printStream,
            TLogFormat logFormatter, boolean logOpenClose, String enCoding) throws IOException,
            UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException here; the PrintWriter is
        // built without automatic flushing.
        OutputStreamWriter osw = new OutputStreamWriter(printStream, enCoding);
        fPrintWriter = new PrintWriter(osw);

        fLogFormatter = logFormatter;
        fLogOpenClose = logOpenClose;
        // Fields are set first because open() logs through them. The open message has class 8 and
        // the mode is still the default 7, so 7 & 8 = 0 and it is not printed.
        open();
    }

    public void open() throws IOException {
        if (fLogOpenClose) {
            logEvent(new TLogResourceEvent(getClass(), "open()", "Log.Open",
                    8));
        }
    }

    /**
     * Only logs a class-8 message; the PrintWriter and the wrapped stream stay open.
     */
    public void close() throws IOException {
        if (fLogOpenClose) {
            logEvent(new TLogResourceEvent(getClass(), "close()", "Log.Close",
                    8));
        }
    }

    public void flush() {
    }

    public void logEvent(TLogEvent logEvent) {
        if ((fLogMode & logEvent.getMessageClass()) > 0) {
            fPrintWriter.println(fLogFormatter.format(logEvent));
        }
    }

    public void debugEvent(String debugString) {
        if (fLogMode == 31) {
            fPrintWriter.println(debugString);
        }
    }

    /**
     * Prints whatever the mode; the mode check is left to callers such as TLogger.
     */
    public void debugEventNoNL(String debugString) {
        fPrintWriter.print(debugString);
    }

}

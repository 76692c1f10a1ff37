package com.melvaza.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * TFileLogWriter is a subclass of TLogWriter that writes to log files defined by
 * absolute paths (TLogFormat can be attached via constructor).
 * This TLogWriter system can write to log files securely without
 * regard to how many applications are concurrently writing to the same
 * log file.
 */
public class TFileLogWriter extends TLogWriter
{
    /** convenience */
    private static final boolean kDEBUG = false;
    /** constant value to append log output to the log file */
    public static final boolean kAppendToLog = true;
    /** constant value to NOT append log output to the log file */
    public static final boolean kDoNotAppendToLog = false;
    /** output classes are cached and reference counted */
    private static Hashtable fOutputStreamWriterHash = null;

    /**
     * <B>TFileLogWriter</B> is a subclass of TLogWriter that writes to log files defined
     * by absolute paths (TLogFormat can be attached via constructor).
     * This TLogWriter system can write to log files securely without
     * regard to how many applications are concurrently writing to the same
     * log file.  It is safe to share TFileLogWriter objects among threads.
     */
    public TFileLogWriter(String logPath)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = new TSimpleFormat();
		fEncoding = System.getProperty("file.encoding");
		open(fAppend);
    }

    /**
     *  constructor
     *
     * @param logPath is the File System path to the log file
     * @param encoding is the name of the character encoding to use
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String logPath, String encoding)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = new TSimpleFormat();
		fEncoding = encoding;
		open(fAppend);
    }

    /**
     *  constructor
     *
     * @param logPath is the absolute path to the log file
     * @param appendMode is the log file open mode
     * if true the log output is appended to the log file
     * else log file content is cleared upon open
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String logPath, boolean appendMode)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = new TSimpleFormat();
		fEncoding = System.getProperty("file.encoding");
		open(appendMode);
    }

    /**
     *  constructor
     *
     * @param logPath is the absolute path to the log file
     * @param appendMode is the log file open mode
     * if true the log output is appended to the log file
     * else log file content is cleared upon open
     * @param encoding is the name of the character encoding to use
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String logPath, boolean appendMode, String encoding)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = new TSimpleFormat();
		fEncoding = encoding;
		open(appendMode);
    }

    /**
     *  constructor
     *
     * @param logPath is the absolute path to the log file
     * @param logFormatter is a Log Formatter object
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String logPath, TLogFormat logFormatter)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = logFormatter;
		fEncoding = System.getProperty("file.encoding");
		open(fAppend);
    }

    /**
     * TFileLogWriter constructor
     *
     * @param logPath is the absolute path to the log file
     * @param encoding is the name of the character encoding to use
     * @exception IOException
     * @exception UnsupportedEncodingException
     */


    public TFileLogWriter(String logPath, TLogFormat logFormatter, String encoding)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = logFormatter;
		fEncoding = encoding;
		open(fAppend);
    }

    /**
     * TFileLogWriter constructor
     *
     * @param logPath is the absolute path to the log file
     * @param maxSize is the maximum size in bytes of the
     * log file allowed if logging is to continue.
     * @param logMode is the TLogMode level of the messages
     * that must be present to log out the request.
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String logPath, int maxSize, int logMode)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fLogFormatter = new TSimpleFormat();
		fMaxSize = maxSize;
		setLogMode(logMode);
		fEncoding = System.getProperty("file.encoding");
		open(fAppend);
    }

    /**
     * TFileLogWriter constructor
     *
     * @param logPath is the absolute path to the log file
     * @param maxSize is the maximum size in bytes of the
     * log file allowed if logging is to continue.
     * @param encoding is the name of the character encoding to use
     * @param logMode is the TLogMode level of the messages
     * that must be present to log out the request.
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String logPath, int maxSize, int logMode, String encoding)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = logPath;
		fMaxSize = maxSize;
		setLogMode(logMode);
		fEncoding = encoding;
		open(fAppend);
    }

    /**
     * TFileLogWriter constructor
     *
     * @param logPath is the absolute path to the log file
     * @param maxSize is the maximum size in bytes of the
     * log file allowed if logging is to continue.
     * @param logMode is the TLogMode level of the messages
     * that must be present to log out the request.
     * @param logFormatter is the TLogFormat object responsible
     * for formatting the message before writing to the log file
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String outputPath, int maxSize, int logMode, TLogFormat logFormatter)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = outputPath;
		fMaxSize = maxSize;
		setLogMode(logMode);
		fLogFormatter = logFormatter;
		fEncoding = System.getProperty("file.encoding");
		open(fAppend);
    }

    /**
     * TFileLogWriter constructor
     *
     * @param logPath is the absolute path to the log file
     * @param maxSize is the maximum size in bytes of the
     * log file allowed if logging is to continue.
     * @param logMode is the TLogMode level of the messages
     * that must be present to log out the request.
     * @param logFormatter is the TLogFormat object responsible
     * for formatting the message before writing to the log file
     * @param encoding is the name of the character encoding to use
     * @exception IOException
     * @exception UnsupportedEncodingException
     */

    public TFileLogWriter(String outputPath, int maxSize, int logMode, TLogFormat logFormatter, String encoding)
		throws IOException, UnsupportedEncodingException
    {
		fOutputPath = outputPath;
		fMaxSize = maxSize;
		setLogMode(logMode);
		fLogFormatter = logFormatter;
		fEncoding = encoding;
		open(fAppend);
    }

    public void open()
		throws IOException, UnsupportedEncodingException
    {
		open(kAppendToLog);
    }

    public void openNoMsg()
		throws IOException, UnsupportedEncodingException
    {
		openNoMsg(kAppendToLog);
    }

    public void open(boolean appendMode)
		throws IOException, UnsupportedEncodingException
    {
		fAppend = appendMode;
		fValid = false;
		fOutputStreamWriter = getFileWriter(fOutputPath, fAppend);

		if ( fOutputStreamWriter != null ) {
	 	   fOutputWriter = new PrintWriter(fOutputStreamWriter);
	 	   if ( fOutputWriter != null ) {

				fValid = true;
				logEvent(new TLogResourceEvent(
					getClass(),
					"open()",
					"Log.Open",
					TLogClass.CLASS_INFO));
			}
		}

    }

    public void openNoMsg(boolean appendMode)
		throws IOException, UnsupportedEncodingException
    {
		fAppend = appendMode;
		fValid = false;
		fOutputStreamWriter = getFileWriter(fOutputPath, fAppend);

		if ( fOutputStreamWriter != null ) {
	 	   fOutputWriter = new PrintWriter(fOutputStreamWriter);
	 	   if ( fOutputWriter != null ) {
				fValid = true;
			}
		}

    }
    /**
     * closes the architected log file stream.
     *
     * @exception IOException
     * @see flush
     */

    public void close()
		throws IOException
    {
		flush();
		fValid = false;
	    synchronized (fOutputStreamWriterHash) {
			TFileWriterRefCount ref = (TFileWriterRefCount)fOutputStreamWriterHash.get( fOutputPath );

			if( ref != null ) {
		 	   if(ref.fRefCount > 0) {
					ref.fRefCount--;
				}

		 	   if(ref.fRefCount <= 0) {
					fOutputWriter.close();
				    if ( fOutputStreamWriter != null ) {
						fOutputStreamWriter.close();
				    }

					fOutputStreamWriterHash.remove(fOutputPath);
	    			logEvent(new TLogResourceEvent(
						getClass(),
						"close()",
						"Log.Close",
						TLogClass.CLASS_INFO));
				}
			}
		}

    }

    public void closeNoMsg()
		throws IOException
    {
		flush();
		fValid = false;
	    synchronized (fOutputStreamWriterHash) {
			TFileWriterRefCount ref = (TFileWriterRefCount)fOutputStreamWriterHash.get( fOutputPath );

			if( ref != null ) {
		 	   if(ref.fRefCount > 0) {
					ref.fRefCount--;
				}

		 	   if(ref.fRefCount <= 0) {
					fOutputWriter.close();
				    if ( fOutputStreamWriter != null ) {
						fOutputStreamWriter.close();
				    }

					fOutputStreamWriterHash.remove(fOutputPath);
				}
			}
		}

    }

    public boolean isValid() { return fValid; }
    /**
     * flushes any data residing in this objects buffer
     *
     */

    public void flush()
    {
		if (fValid) {
			try {
				fOutputWriter.flush();
				fOutputStreamWriter.flush();
			}
			catch (IOException ioEx) {
				// We catch this exception because we lose nothing
				// in here by not throwing out to the caller.
			}
		}
    }

    /**
     * Writes the formatted event if its message class is enabled by the log mode.
     */
    public void logEvent(TLogEvent logEvent) {
		if ( fValid && (fLogMode & logEvent.getMessageClass()) > 0 ) {
			fOutputWriter.println(fLogFormatter.format(logEvent));
			fOutputWriter.flush();
		}
    }

    /**
     * Writes the message only when the log mode is TLogMode.MODE_DEBUG.
     */
    public void debugEvent(String message) {
		if ( fValid && (fLogMode == TLogMode.MODE_DEBUG) ) {
			fOutputWriter.println(message);
			fOutputWriter.flush();
		}
    }

    public void debugEventNoNL(String message) {
		if ( fValid ) {
			fOutputWriter.print(message);
			fOutputWriter.flush();
		}
    }

    public String getOutputPath() { return fOutputPath; }
    /** returns true if the log file is opened in append mode */
    public boolean isModeAppend()
    {
	if (fAppend) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public String getEncoding() { return fEncoding; }
    /**
     * getAppendMode returns the log file append mode of this object.
     *
     * @return boolean: the log file append mode.
     */

    public boolean getAppendMode() { return fAppend; }
    /**
     * Get a reference counted writer for the given log file path,
     * shared with other writers of the same path.
     *
     * @return a writer instance of this object for manipulation.
     */

    public OutputStreamWriter getFileWriter(String outputPath, boolean appendMode) 
		throws IOException, UnsupportedEncodingException
    {
		// get file and encoding;
		// and create an OutputStreamWriter.
		OutputStreamWriter writer = null;

		if (fOutputStreamWriterHash == null) {
		    fOutputStreamWriterHash = new Hashtable();
		}

		synchronized ( fOutputStreamWriterHash ) {
	 	   TFileWriterRefCount reference = null;

		   reference = (TFileWriterRefCount)fOutputStreamWriterHash.get( outputPath );

		   if( reference != null ) {
		        if( reference.fRefCount <= 0 ) {
		        	if ( fOutputStreamWriter != null ) {
						fOutputStreamWriter.close();
					}

					fOutputStreamWriterHash.remove(fOutputPath);
					reference = null;
	   		 	}
		   		else {
				    writer = reference.getWriter();
		   		}
			}

		    if( reference == null ) {
				String path = outputPath;
				FileOutputStream fos = new FileOutputStream(path, appendMode);
				writer = new OutputStreamWriter(fos, getEncoding());
				reference = new TFileWriterRefCount(writer);
				fOutputStreamWriterHash.put(outputPath, reference);
		    }

		    reference.fRefCount++;
		}

		return writer;

    }

    public static class TFileWriterRefCount {
		private OutputStreamWriter fWriter = null;
		public int fRefCount = 0;

		public TFileWriterRefCount(OutputStreamWriter writer) {
		    fWriter = writer;
		    fRefCount = 0;
		}

		public OutputStreamWriter getWriter() {
            return fWriter;
		}

		public void setWriter(OutputStreamWriter writer) {
		    fWriter = writer;
		}
    }

    private String fOutputPath = null;
    private String fEncoding = "UTF-8";
    private OutputStreamWriter fOutputStreamWriter = null;
    private PrintWriter fOutputWriter = null;
    private boolean fAppend = kAppendToLog;
    private boolean fValid = false;
}

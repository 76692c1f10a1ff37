/*
 * Copies two source streams line by line into output and error targets, and feeds an input stream
 * line by line into a sink, with one daemon thread per stream. Callers build the handler with its
 * target streams, pass in the sources through the setProcess methods, then call start(). stop()
 * asks each thread to finish and flushes the targets. isDone() polls for completion, and
 * closeStream() closes the streams held by the handler. Each copied line is also logged to the
 * log4j Logger if one is set, else to the TLogger, else to System.out.
 */
package com.melvaza.deploy.util;

import com.melvaza.log.TLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class TOdStreamHandler {
	// Class Field
	private TOdStreamThread fOutputThread;
	private TOdStreamThread fErrorThread;
	private TOdStreamThread fInputThread;

	// Stream Field
	private OutputStream fOutputStream;
	private OutputStream fErrorStream;
	private InputStream fInputStream;

	// TLogger Field
	private TLogger fIWOVLogger;

	// Logger Field
	private Logger fLogger;

	/**
	 * Constructor for TOdStreamHandler.
	 */
	public TOdStreamHandler(OutputStream out, OutputStream err, InputStream in,
			TLogger iwovLogger) {
		super();
		fOutputStream = out;
		fErrorStream = err;
		fInputStream = in;
		fIWOVLogger = iwovLogger;
	}

	public TOdStreamHandler(OutputStream out, OutputStream err, InputStream in) {
		this(out, err, in, null);
	}

	public TOdStreamHandler(OutputStream out, OutputStream err,
			TLogger iwovLogger) {
		this(out, err, null, iwovLogger);
	}

	public TOdStreamHandler(OutputStream out, OutputStream err) {
		this(out, err, null, null);
	}

	public TOdStreamHandler(OutputStream out, TLogger iwovLogger) {
		this(out, null, null, iwovLogger);
	}

	public TOdStreamHandler(OutputStream out) {
		this(out, null, null, null);
	}

	public TOdStreamHandler() {
		this(null, null, null, null);
	}

	public void setLogger(Logger logger) {
		fLogger = logger;
	}

	public void setInputStream(InputStream inputStream) {
		fInputStream = inputStream;
		// Swapping the source only helps before start(), because run() wraps the stream in its
		// reader once, when the thread begins.
		if (fInputThread != null) {
			fInputThread.setInputStream(inputStream);
		}
	}

	public void setProcessOutputStream(InputStream is) {
		if (is != null) {
			// A thread is still made when the stdout target is null, since createThread returns
			// null only when both streams are null. Such a thread just drains its source.
			fOutputThread = createThread(is, fOutputStream, "[STD_OUT]");
		}
	}

	public void setProcessErrorStream(InputStream is) {
		if (is != null) {
			fErrorThread = createThread(is, fErrorStream, "[STD_ERR]");
		}
	}

	public void setProcessInputStream(OutputStream os) {
		// The input source must already be set, by a constructor or setInputStream, or no feeding
		// thread is made.
		if (os != null && fInputStream != null) {
			fInputThread = createThread(fInputStream, os);
		}
	}

	/**
	 * Call this after the setProcess methods. A thread made by a later setter call is never
	 * started.
	 */
	public void start() {
		if (fOutputThread != null) {
			fOutputThread.start();
		}
		if (fErrorThread != null) {
			fErrorThread.start();
		}
		if (fInputThread != null) {
			fInputThread.start();
		}
	}

	/**
	 * end() only sets a flag. Each thread leaves its loop at its next check after a pass has
	 * reached end of stream. Flush failures are ignored, and the targets stay open.
	 */
	public void stop() {
		if (fOutputThread != null) {
			fOutputThread.end();
		}
		if (fErrorThread != null) {
			fErrorThread.end();
		}
		if (fInputThread != null) {
			fInputThread.end();
		}

		try {
			if (fErrorStream != null) {
				fErrorStream.flush();
			}
		} catch (IOException e) {
		}
		try {
			if (fOutputStream != null) {
				fOutputStream.flush();
			}
		} catch (IOException e) {
		}
	}

	public OutputStream getErrorStream() {
		return fErrorStream;
	}

	public InputStream getInputStream() {
		return fInputStream;
	}

	public OutputStream getOutputStream() {
		return fOutputStream;
	}

	/**
	 * Nulling each field makes later stop() calls skip flushing, but running threads keep their
	 * own references to the streams.
	 */
	public void closeStream() {
		try {
			if (fInputStream != null) {
				fInputStream.close();
				fInputStream = null;
			}
		} catch (Exception e) {
		}
		try {
			if (fOutputStream != null) {
				fOutputStream.close();
				fOutputStream = null;
			}
		} catch (Exception e) {
		}
		try {
			if (fErrorStream != null) {
				fErrorStream.close();
				fErrorStream = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns true when no threads exist. If stdout is finished but stderr is still mid-pass, the
	 * result is false.
	 */
	public boolean isDone() {
		boolean isDone = true;

		if (fOutputThread != null) {
			isDone &= fOutputThread.isDone();
		}
		if (fErrorThread != null) {
			isDone &= fErrorThread.isDone();
		}
		if (fInputThread != null) {
			isDone &= fInputThread.isDone();
		}

		return isDone;
	}

	private TOdStreamThread createThread(InputStream is, OutputStream os,
			String type) {

		if (is == null && os == null) {
			return null;
		}

		TOdStreamThread thread = new TOdStreamThread(this, is, os, type);
		// As daemons, these threads do not keep the JVM alive.
		thread.setDaemon(true);

		return thread;
	}

	private TOdStreamThread createThread(InputStream is, OutputStream os) {
		return createThread(is, os, null);
	}

	private static class TOdStreamThread extends Thread {
		public static final int BUFF_SIZE = 128;

		private InputStream fInputStream;
		private OutputStream fOutputStream;

		private String fStreamType;

		/**
		 * fEnd is written by end() from another thread, and fDone after each drain pass. Both are
		 * read and written under this thread's monitor.
		 */
		private boolean fEnd;
		private boolean fDone;

		private final TOdStreamHandler handler;

		public TOdStreamThread(TOdStreamHandler handler, InputStream is,
				OutputStream os) {
			this(handler, is, os, null);
		}

		public TOdStreamThread(TOdStreamHandler handler, InputStream is,
				OutputStream os, String streamType) {
			this.handler = handler;
			fEnd = false;
			fDone = false;

			fInputStream = is;
			fOutputStream = os;

			// The feeding thread has no type, so its logged lines carry an empty prefix.
			if (streamType == null) {
				streamType = "";
			}
			fStreamType = streamType;
		}

		public void setInputStream(InputStream inputStream) {
			fInputStream = inputStream;
		}

		public void run() {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					fInputStream));

			try {
				// Each pass sleeps 100 ms, copies lines until readLine returns null, then marks
				// the thread done. After end of stream the loop keeps polling every 100 ms until
				// end() is called. Any exception, including an interrupted sleep, marks the thread
				// done and exits.
				for (;;) {

					synchronized (this) {
						if (fEnd && fDone) {
							break;
						}
						// Clearing the flag makes isDone() report false while a pass is running.
						fDone = false;
					}

					sleep(100);

					// TODO consider using an OutputStreamWriter
					String line;
					while ((line = br.readLine()) != null) {
						if (fOutputStream == null) continue; // drained only, nothing keeps it
						// readLine strips line terminators, so TOdUtil.LINE_SEPARATOR is appended.
						// Bytes use the platform default charset.
						byte[] lineBytes = line.getBytes();
						fOutputStream.write(lineBytes, 0, lineBytes.length);
						fOutputStream.write(TOdUtil.LINE_SEPARATOR.getBytes(),
								0, TOdUtil.LINE_SEPARATOR.length());
						fOutputStream.flush();
						logln(line);
					}

					synchronized (this) {
						fDone = true;
					}
				}
			} catch (Exception e) {
				synchronized (this) {
					fDone = true;
				}
			} finally {
				try {
					if (br != null) {
						br.close();
						br = null;
					}
				} catch (IOException ioe) {
				}
			}

		}

		public void end() {
			synchronized (this) {
				fEnd = true;
			}
		}

		public boolean isDone() {
			synchronized (this) {
				return fDone;
			}
		}

		/**
		 * The log4j Logger takes priority and gets the raw type prefix. The TLogger path formats
		 * the header with TLogUtil and flushes after each line.
		 */
		public void logln(String msg) {
			if (handler.fLogger != null) {
				handler.fLogger.info(fStreamType + msg);
			}
			else if (handler.fIWOVLogger != null) {
				handler.fIWOVLogger.debugEvent(TLogUtil.msgHeader(fStreamType)
						+ msg);
				handler.fIWOVLogger.flushAll();
			}
			else {
				System.out
						.println(TLogUtil.msgHeader(fStreamType) + msg);
			}
		}

	}
}

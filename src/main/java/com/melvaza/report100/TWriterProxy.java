package com.melvaza.report100;

import EDU.oswego.cs.dl.util.concurrent.ReentrantLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;
import com.melvaza.report100.config.TLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writer proxy that uses the same two-lock scheme as TTopicSessionProxy. close() only releases the
 * locks; closeWriter also closes the wrapped writer.
 */
public class TWriterProxy extends Writer {

	/** Logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger("com.melvaza.report100");
	
	/** Lock shared between this proxy and its overlay. */
	private Sync fCommonLock;
	
	/** Lock local to this proxy and its overlay. */
	private Sync fLock;
	
	/** The log configuration object. */
	private TLog fLog;
	
	/** The proxied writer. */
	private Writer fWriter;
	
	// CONSTRUCTORS
	
	/**
	 * Create a new proxy for a writer.
	 * 
	 * @param log	the log configuration object
	 * @param writer	the wrapped writer
	 * @param commonLock	the lock shared between this proxy and its overlay
	 */
	public TWriterProxy(TLog log, Writer writer, Sync commonLock) {
		fCommonLock = commonLock;
		fLock = new ReentrantLock();
		fLog = log;
		fWriter = writer;
	}
	
	// ACCESSORS
	
	/**
	 * Convenience method for unwrapping the log.
	 * 
	 * @return the configuration object for this log
	 */
	public TLog getLog() {
		return fLog;
	}
	
	// OPERATIONS
	
	/**
	 * Get a reference to the wrapped object. 
	 * This method acquires a read lock on this object and its container. 
	 * The lock must be released by calling the close() method. 
	 * 
	 * @return the wrapped object
	 */
	public Writer getWriter() {
		// Clears the interrupt flag so the acquire loops cannot be aborted. The flag is restored
		// after both locks are held.
		boolean interrupted = Thread.interrupted();
		while (true) {
			try {
				// Common lock first, then local lock, the same order as the session proxy.
				fCommonLock.acquire();
				LOGGER.debug(">> Acquired manager read lock (TWriterProxy).");
				break;	
			} catch (InterruptedException ex1) {
				interrupted = true;
			}
		}
		
		while (true) {
			try {
				fLock.acquire();
				break;	
			} catch (InterruptedException ex2) {
				interrupted = true;
			}
		}
		
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		
		return this;
	}
	
	/**
	 * Get a reference to the wrapped writer as a PrintWriter. 
	 * This method acquires a read lock on this object and its container. 
	 * 
	 * @return the wrapped writer as PrintWriter
	 */
	public PrintWriter getPrintWriter() {
		// The PrintWriter wraps this proxy, so closing it calls close() here and releases the
		// locks taken once by getWriter.
		return new PrintWriter(getWriter());
	}
	
	/**
	 * Convenience method for unwrapping and closing the writer. 
	 * This method acquires a read lock on this object and its container and releases it when done. 
	 * 
	 * @throws IOException if an I/O error occurs
	 */
	public void closeWriter() throws IOException {
		getWriter();
		
		try {
			fWriter.close();
		}
		finally {
			close();
		}
	}
	
	// IMPLEMENTATION: Writer
	
	public void close() throws IOException {
		// Releases in reverse order of acquisition; the wrapped writer is not closed.
		fLock.release();
		fCommonLock.release();
		LOGGER.debug(">> Released manager read lock (TWriterProxy).");
	}
	
	public void flush() throws IOException {
		fWriter.flush();
	}
	
	public void write(char[] buffer, int offset, int length) throws IOException {
		// write and flush take no lock; the locks are those acquired through getWriter.
		fWriter.write(buffer, offset, length);
	}
	
}

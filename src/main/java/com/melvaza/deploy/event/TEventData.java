package com.melvaza.deploy.event;

import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.report100.TEventReportingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** <p>Abstract superclass of all OD event-data classes.</p>
 */
public abstract class TEventData implements Serializable {

	// debug flag
	public static final String kPubDebug = "IW_PUB_DEBUG";

	// whether to publish events with sub-event
	public static final String kPubUseSubMessages = "IW_PUB_SUB_MESSAGES";

	// whether to batch sub-event messages
	public static final String kPubUseBatch = "IW_PUB_BATCH_MESSAGES";

	// when batching sub-events, send this many per message
	public static final String kPubUseBatchSize = "IW_PUB_BATCH_MESSAGE_SIZE";

	// the number of days a DEPRECATED message stays alive
	public static final String kPubMsgDaysToLive = "IW_PUB_MESSAGE_DAYS_TO_LIVE";

	public static final String kOpenDeployPublisher = "openDeployPublisher";
	public static final String kOpenDeployPublisherLog = "openDeployPublisherLog";

	//
	// Topics to publish
	//
	public static final String kODTopic = "opendeploy";
	public static final String kODDeliveryTopic = kODTopic + ".delivery";
	public static final String kODReceiverTopic = kODTopic + ".receiver";

	//
	// DataDeploy
	//

	public static final String kDDTopic = "datadeploy";
	public static final String kDDDasTopic = kDDTopic + ".das";

	private static final int kDefaultMsgBatchSize = 1000; // 1000 messages
	private static final int kDefaultMsgDaysToLive = 2;	// messages are 2 days old
	/**
	 * Int arithmetic: 2 * 86400000 = 172,800,000 ms, which fits in an int. A default of 25 days or
	 * more would exceed Integer.MAX_VALUE before being widened to long.
	 */
	private static final long kDefaultMsgTimeToLive = kDefaultMsgDaysToLive * 86400000; // convert to milliseconds
	
	/**
	 * SimpleDateFormat keeps mutable state, so every use here and in subclasses synchronizes on
	 * this shared instance. Output is in GMT with millisecond precision, and non-lenient parsing
	 * rejects out-of-range fields.
	 */
	protected static final DateFormat fIsoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	static {
		fIsoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		fIsoDateFormat.setLenient(false);
	}

	//
	// Publishing settings
	//
	// Common settings
	private static boolean fDebug;

	// publish sub-events
	private static boolean fUseSubEvents;
	
	// batch sub-event messages
	private static boolean fBatchMessages;

	// publish X messages in a single sub-event
	private static int fBatchMessageSize;

	// days a message stays alive
	private static int fMsgDaysToLive;
	
	private static long fMsgTimeToLive;

	static {
		// Only t, true, y or yes (in any case) turn debugging on. A missing or other value leaves
		// it off.
		String debug = System.getProperty(kPubDebug);
		if (null != debug &&
			( debug.equalsIgnoreCase("t")   ||
			  debug.equalsIgnoreCase("true") ||
			  debug.equalsIgnoreCase("y")   ||
			  debug.equalsIgnoreCase("yes") ) ) {
			fDebug = true;
		}
		else fDebug = false;
		// Sub-events default to on. Only f, false, n or no (in any case) turn them off.
		String subMsgs = System.getProperty(kPubUseSubMessages);
		if (null != subMsgs &&
			( subMsgs.equalsIgnoreCase("f")   ||
			  subMsgs.equalsIgnoreCase("false") ||
			  subMsgs.equalsIgnoreCase("n")   ||
			  subMsgs.equalsIgnoreCase("no") ) ) {
			fUseSubEvents = false;
		}
		else {
			fUseSubEvents = true;
		}
		// This block must run after the sub-message block. Batching is on by default, and enabling
		// it forces sub-events back on even if the property above disabled them.
		String batchMsgs = System.getProperty(kPubUseBatch);
		if (null != batchMsgs &&
			 ( batchMsgs.equalsIgnoreCase("f")   ||
			   batchMsgs.equalsIgnoreCase("false") ||
			   batchMsgs.equalsIgnoreCase("n")   ||
			   batchMsgs.equalsIgnoreCase("no") ) ) {
			fBatchMessages = false;
		}
		else {
			fBatchMessages = true;
			fUseSubEvents = true;
		}
		// A missing, non-numeric, zero or negative size falls back to 1000.
		String batchMsgSize = System.getProperty(kPubUseBatchSize);
		if (null != batchMsgSize) {
			try {
				int i = Integer.parseInt(batchMsgSize);
				if (i < 1) fBatchMessageSize = kDefaultMsgBatchSize;
				else fBatchMessageSize = i;
			} catch (NumberFormatException e) {
				fBatchMessageSize = kDefaultMsgBatchSize;
			}
		}
		else fBatchMessageSize = kDefaultMsgBatchSize;
		// A negative or non-numeric value falls back to 2 days. A value of 0 is accepted and gives
		// a time-to-live of 0 ms.
		String daysToLive = System.getProperty(kPubMsgDaysToLive);
		if (null != daysToLive) {
			try {
				int i = Integer.parseInt(daysToLive);
				if (i < 0) {
					fMsgDaysToLive = kDefaultMsgDaysToLive;
					fMsgTimeToLive = kDefaultMsgTimeToLive;
				}
				else {
					fMsgDaysToLive = i;
					// Long multiply: 30 days gives 2,592,000,000 ms, which is beyond int range.
					fMsgTimeToLive = i * 86400000L;
				}
			} catch (NumberFormatException e) {
				fMsgDaysToLive = kDefaultMsgDaysToLive;
				fMsgTimeToLive = kDefaultMsgTimeToLive;
			}
		}
		else {
			fMsgDaysToLive = kDefaultMsgDaysToLive;
			fMsgTimeToLive = kDefaultMsgTimeToLive;
		}
	}

	/** Publish this event-data.
	 *
	 * @throws TEventReportingException on error
	 */
	public abstract void publish() throws TEventReportingException;


	/** Enable or disable dumping publish data to a file.
	 *
	 * @param debug flag; true=enable, false=disable
	 */
	public static void setDebug(boolean debug) {
		// These settings are static, so a change applies to every event-data instance in the JVM.
		fDebug = debug;
	}

	/** Return the correct debug flag.
	 *
	 * @return debug
	 */
	protected final boolean isDebug() {
		return fDebug;
	}

	/** Enable or disable publishing sub-events; default enabled.
	 *
	 * @param useSubEvents flag; true=publish, false=do not publish
	 */
	public static void setUseSubEvents(boolean useSubEvents) {
		fUseSubEvents = useSubEvents;
	}

	/** Return the correct flag value for sub-events.
	 *
	 * @return publish sub-events flag
	 */
	protected final boolean publishSubEvents() {
		return fUseSubEvents;
	}

	/** Enable or disable grouping sub-events
	 * into their own individual messages.
	 * This also enables sub-event publishing.
	 *
	 * @param useBatchMessages flag; true=use, false=do not use
	 */
	public static void setUseBatchMessages(boolean useBatchMessages) {
		fBatchMessages = useBatchMessages;
		if (useBatchMessages) {
			fUseSubEvents = true;
		}
	}
	
	/** Return the correct flag value for batch messages.
	 *
	 * @return publish batch messages flag
	 */
	protected final boolean useBatchMessages() {
		return fBatchMessages;
	}
	
	/** Set the batch message size, for sub-events.
	 * The number of sub-events to pack into a message.
	 *
	 * @param batchMessageSize >0 value
	 */
	public static void setBatchMessageSize(int batchMessageSize) {
		// There is no range check here, unlike the system-property path, so values below 1 are
		// stored as given.
		fBatchMessageSize = batchMessageSize;
	}
	
	/** Return the batch message size, for sub-events.
	 * @return size of group
	 */
	protected final int getBatchMessageSize() {
		return fBatchMessageSize;
	}

	/** Set the number of days that <em>DEPRECATED</em> messages
	 * should stay alive in the JMS server.
	 * The default is 2 days.
	 * 
	 * @param msgDaysToLive positive integer
	 */
	public static void setMsgDaysToLive(int msgDaysToLive) {
		// Below 1 the day count becomes 0, but fMsgTimeToLive keeps its previous value, so the two
		// getters can then disagree.
		if (msgDaysToLive < 1) {
			fMsgDaysToLive = 0;
			return;
		}
		fMsgDaysToLive = msgDaysToLive;
		fMsgTimeToLive = msgDaysToLive * 86400000L;	// convert to milliseconds
	}

	/** Return the number of days <em>DEPRECATED</em> messages
	 * can stay alive in the JMS server.
	 * The default is 2 days.
	 * 
	 * @return positive integer
	 */
	public static int getMsgDaysToLive() {
		return fMsgDaysToLive;
	}

	/** Return the number of milliseconds
	 * for <em>DEPRECATED</em> messages
	 * to stay alive in the JMS server.
	 * The default is 2 days.
	 * 
	 * @return positive integer
	 */
	public static long getMsgTimeToLive() {
		return fMsgTimeToLive;
	}
	
	/** Create a log file for publish data.
	 * 
	 * @return null on error
	 */
	public static PrintWriter getPublishLog() {
		// Opens <od home>/log/<local host name>_publisher.log and truncates any earlier content.
		// Returns null when the host name lookup or the file open fails.
		String fSourceHost = "";
		PrintWriter out = null;
        try {
            InetAddress localHostAddr = InetAddress.getLocalHost();
            fSourceHost = localHostAddr.getHostName();
            String ODHOME = TDeploySvrEngine.getOdInstHome();
    		out = new PrintWriter(new FileOutputStream(
    				ODHOME + File.separator + "log" + File.separator + fSourceHost + "_publisher.log"));
        } catch(IOException e) {
        	fSourceHost = "";
        }
        return out;
	}

	/** Dump message to a log file.
	 * 
	 * @param msg
	 * @param out
	 * @param type
	 */
	public static void dumpToLog(String msg, PrintWriter out, String type) {
		// The writer is closed after one message, so a writer from getPublishLog serves a single
		// call. Locking on the shared date format serializes writers across threads.
		try {
			synchronized(fIsoDateFormat) {
				out.println(msg);
				out.println(type);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}
}

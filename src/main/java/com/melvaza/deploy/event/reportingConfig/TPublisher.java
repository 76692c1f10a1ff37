package com.melvaza.deploy.event.reportingConfig;

import com.melvaza.report100.config.TNamedObject;

/**
 * Publisher configuration defines publisher's connection with JMS topic/queue.
 */
public class TPublisher extends TNamedObject {
	/**
	 * fTopic stays null after the no-argument constructor until setTopic is called; the
	 * one-argument constructors and setTopic always store the topic after passing it through
	 * TEventReportingConfig.expandAttributes.
	 */
	private String fTopic;
	private int fRetries;
	private int fWaitTime;
	private boolean fDebug;	
	private boolean fUseSubMessages;
	private boolean fUseBatchedMessages;
	private int fMsgBatchSize;
	private int fDaysToLive;	// negative values are stored as 0

	/**
	 * Constructs a new Publisher with no name or topic.
	 */
	public TPublisher() {

	    // These defaults are repeated in the named constructor and must be kept in step with it: 5
	    // retries, 10000 ms between retries, sub-messages and batching on, batches of 1000, two
	    // days to live.
	    fRetries = 5;
	    fWaitTime = 10000;	// 10 seconds
	    fDebug = false;
	    fUseSubMessages = true;
	    fUseBatchedMessages = true;
	    fMsgBatchSize = 1000;
        fDaysToLive = 2;
	}
	/**
	 * Constructs a new Publisher with a name and topic.
	 * @param name publisher's name
	 * @param topic publisher's topic or queue
	 */
	public TPublisher(String name, String topic) {
		super(name);
		// The topic is expanded here, as in setTopic, so the stored value is never the raw
		// argument.
		fTopic = TEventReportingConfig.expandAttributes(topic);	    
	    fRetries = 5;
	    fWaitTime = 10000;
	    fDebug = false;
	    fUseSubMessages = true;
	    fUseBatchedMessages = true;
	    fMsgBatchSize = 1000;
        fDaysToLive = 2;
	}
	/**
	 * Gets publisher's topic.
	 * @return publisher's topic
	 */
	public String getTopic() {
		return fTopic;
	}
	/**
	 * Sets publisher's topic.
	 * @param topic publisher's topic
	 */
	public void setTopic(String topic) {
		fTopic = TEventReportingConfig.expandAttributes(topic);
	}

	/**
	 * Gets number of retries.
	 * @return number of retries
	 */
	public int getRetries() {
		return fRetries;
	}

	/**
	 * Sets number of retries.
	 * @param retries number of retries
	 */
	public void setRetries(int retries) {
		fRetries = retries;
	}

	/**
	 * Gets interval between two consequent retries in milliseconds.
	 * @return interval between retries in milliseconds
	 */
	public int getWaitTime() {
		return fWaitTime;
	}

	/**
	 * Sets interval between two consequent retries in milliseconds.
	 * @param waitTime interval between retries in milliseconds
	 */
	public void setWaitTime(int waitTime) {
		fWaitTime = waitTime;
	}

	/**
	 * Whether to print debug messages.
	 * @return true if debug messages should be printed
	 */
	public boolean isDebug() {
		return fDebug;
	}

	/**
	 * Sets print debug messages flag.
	 * @param debug if true then debug messages should be printed
	 */
	public void setDebug(boolean debug) {
		fDebug = debug;
	} 
	
	public boolean useSubMessages() {
		return fUseSubMessages;
	}
	
	public void setUseSubMessages(boolean useSubMessages) {
		this.fUseSubMessages = useSubMessages;
		// Batching depends on sub-messages, so switching sub-messages off also switches batching
		// off.
		if (!useSubMessages) fUseBatchedMessages = false;
	}
	
	public boolean useBatchedMessages() {
		return fUseBatchedMessages;
	}
	
	public void setUseBatchedMessages(boolean useBatchedMessages) {
		this.fUseBatchedMessages = useBatchedMessages;
		// The reverse rule: switching batching on forces sub-messages on, so batched is never true
		// while sub-messages is false.
		if (useBatchedMessages) setUseSubMessages(true);
	}
	
	public int getMsgBatchSize() {
		return fMsgBatchSize;
	}
	
	public void setMsgBatchSize(int msgBatchSize) {
		this.fMsgBatchSize = msgBatchSize;
	}

    /**
     * Gets the "days-to-live" value for the publisher
     * @return the value of days to live
     */
    public int getDaysToLive()
    {
        return fDaysToLive;
    }


    /**
     * Sets the "days-to-live" value for the publisher
     * @param daysToLive the value to be set
     */
    public void setDaysToLive( int daysToLive )
    {
        // Negative values are clamped to 0 rather than rejected.
        if ( daysToLive >= 0 ) {
            fDaysToLive = daysToLive;            
        } else {
            fDaysToLive = 0;
        }
    }


    /**
     * Gets the "time-to-live" value (in milliseconds) for the publisher
     * @return the value of time to live, in milliseconds
     */
    public long getTimeToLive()
    {
        // Cast to long before multiplying, or the product overflows int past 24 days; for example,
        // 2 days gives 2 * 86,400,000 = 172,800,000 ms.
        final long     result = (long) fDaysToLive * 24 * 60 * 60 * 1000;
        return result;
    }
}

package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The Message Session policy supports the use of transactions (as well as 
 * acknowledgement mode) for message queuing and publish/subscribe messaging
 * models.
 *
 */
public class TSession extends TNamedObject
{
	/**
	 * getIntAcknowledgeMode maps only these three strings to an int. setAcknowledgeMode(String)
	 * stores any other string, but getIntAcknowledgeMode then throws.
	 */
	public static final String kClientAcknowledge = "CLIENT_ACKNOWLEDGE";
	public static final String kAutoAcknowledge = "AUTO_ACKNOWLEDGE";
	public static final String kDupsOKAcknowledge = "DUPS_OK_ACKNOWLEDGE";

	private boolean     			    fTransactional;
	private String 						fAcknowledgeMode;

	private Map							fSubscribers		= new HashMap();
	private Map							fPublishers			= new HashMap();
	private Map							fTemporaryTopics	= new HashMap();
	
	public TSession()
	{
		fTransactional = false;
		// The default mode is AUTO_ACKNOWLEDGE and the session starts non-transactional.
		fAcknowledgeMode = kAutoAcknowledge;
	}
	
    public TSession(String name)
    {
        super(name);
		fTransactional = false;
		fAcknowledgeMode = kAutoAcknowledge;
    }
    
    public TSession(String name, boolean isTransactional, String acknowledgeMode)
    {
        super(name);
        fTransactional = isTransactional;
        // This goes through the String setter, which stores the value unchecked, so an unknown
        // mode only fails later in getIntAcknowledgeMode.
        setAcknowledgeMode(acknowledgeMode);
    }
    
    
    
    /**
     * Returns if the session is transactional.
     * @return If the session is transactional.
     * @see #setTransactional(boolean)
     */
    public boolean isTransactional()
    {
        return fTransactional;
    }

    /**
     * Sets if the session is transactional or not.
     * @param isTransactional Whether the session is transactional or not. 
     * @see #isTransactional()
     */
    public void setTransactional(boolean isTransactional)
    {
        fTransactional = isTransactional;
    }

    
    /**
     * Maps AUTO_ACKNOWLEDGE to 1, CLIENT_ACKNOWLEDGE to 2 and DUPS_OK_ACKNOWLEDGE to 3, the
     * inverse of setAcknowledgeMode(int). Matching is case-sensitive, and null or any other string
     * throws.
     */
    public int getIntAcknowledgeMode() throws TConfigurationException
    {
		if (kClientAcknowledge.equals(fAcknowledgeMode))
			return 2;
		else if (kDupsOKAcknowledge.equals(fAcknowledgeMode))
			return 3;
		else if (kAutoAcknowledge.equals(fAcknowledgeMode))
			return 1;
		else
			throw new TConfigurationException();
    }
	
    /**
     * Returns the acknowledgement mode used for the session: AUTO_ACKNOWLEDGE, 
     * DUPS_OK_ACKNOWLEDGE or CLIENT_ACKNOWLEDGE . This is only relevant when
     * the session is not transactional.
     * @return The acknowledge mode for the session.
     * @see #setAcknowledgeMode(java.lang.String)
     * @see #setAcknowledgeMode(int)
     */
    public String getAcknowledgeMode()
    {
        return fAcknowledgeMode;
 
    }

    /**
     * Sets the acknowledgement mode of the session. The constants should be
     * AUTO_ACKNOWLEDGE, DUPS_OK_ACKNOWLEDGE or CLIENT_ACKNOWLEDGE. It 
     * is only relevant when the session is not transactional.
     * @param ackMode The acknowledgement mode for the session.
     * @see #getAcknowledgeMode()
     * @see #setAcknowledgeMode(int)
     */
    public void setAcknowledgeMode(String ackMode)
    {
        fAcknowledgeMode = ackMode;
    }

    /**
     * Sets the acknowledgement mode of the session. The constants should be
     * the JMS acknowledgement mode integer constants values 
     * (AUTO_ACKNOWLEDGE, DUPS_OK_ACKNOWLEDGE or CLIENT_ACKNOWLEDGE).
     * @param ackMode The acknowledgement mode for the session.
     * @throws TConfigurationException If the ackMode value is
     * not valid.
     * @see #getAcknowledgeMode()
     * @see #setAcknowledgeMode(java.lang.String)
     */
    public void setAcknowledgeMode(int ackMode) throws TConfigurationException
    {
        // Only 1, 2 and 3 are accepted. Any other value throws and leaves the current mode
        // unchanged.
        if (ackMode == 1)
        {
            fAcknowledgeMode = kAutoAcknowledge;
        }
        else if (ackMode == 2)
        {
            fAcknowledgeMode = kClientAcknowledge;
        }
        else if (ackMode == 3)
        {
            fAcknowledgeMode = kDupsOKAcknowledge;
        }
        else
        {
        	throw new TConfigurationException();
        }
    }

    /**
     * Returns the subscribers bound to this session.
     * @return The subscribers bound to this session.
     * @see #addSubscriber(TSubscriber)
     * @see #getSubscriber(java.lang.String)
     */
    public Collection getSubscribers()
    {
        // The collection is a live view of the map values, in no defined order.
        return fSubscribers.values();
    }

    /**
     * Adds a subscriber to this session.
     * @param subscriber The subscriber to be added.
     * @see #getSubscribers()
     * @see #getSubscriber(java.lang.String)
     */
    public void addSubscriber(TSubscriber subscriber)
    {
		// Keyed by name, so a second subscriber with the same name replaces the first. A null
		// subscriber throws NullPointerException.
		fSubscribers.put(subscriber.getName(), subscriber);
    }

    /**
     * Returns the subscriber bound to this session that has the given name.
     * @param name The name of the subscriber.
     * @return The subscriber bound to this session that has the given name.
     * @see #getSubscribers()
     * @see #addSubscriber(TSubscriber)
     */
    public TSubscriber getSubscriber(String name)
    {
        return (TSubscriber)fSubscribers.get(name);
    }

    /**
     * Returns the publishers bound to this session.
     * @return The publishers bound to this session.
     * @see #addPublisher(TPublisher)
     * @see #getPublisher(java.lang.String)
     */
    public Collection getPublishers()
    {
        return fPublishers.values();
    }

    /**
     * Adds a publisher to this session.
     * @param publisher The publisher to be added.
     * @see #getPublishers()
     * @see #getPublisher(java.lang.String)
     */
    public void addPublisher(TPublisher publisher)
    {
		// Keyed by name, so a publisher with a duplicate name replaces the earlier one.
		fPublishers.put(publisher.getName(), publisher);
    }

    /**
     * Returns the publisher bound to this session that has the given name.
     * @param name The name of the publisher.
     * @return The publisher bound to this session that has the given name.
     * @see #getPublishers()
     * @see #addPublisher(TPublisher)
     */
    public TPublisher getPublisher(String name)
    {
        return (TPublisher)fPublishers.get(name);
    }

	public Collection getTemporaryTopics()
	{
		return fTemporaryTopics.values();
	}

	public void addTemporaryTopic(TTemporaryTopic tempTopic)
	{
		// Keyed by name, so a temporary topic with a duplicate name replaces the earlier one.
		fTemporaryTopics.put(tempTopic.getName(), tempTopic);
	}

	public TTemporaryTopic getTemporaryTopic(String name)
	{
		return (TTemporaryTopic) fTemporaryTopics.get(name);
	}

}

package com.melvaza.report100.config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * The Message Subscriber policy defines the configuration information for
 * the message-oriented endpoint that will subscribe to topics in the JMS
 * (Java message service) broker.
 *
 */
public class TSubscriber extends TNamedObject
{
    /**
     * Subscriber name, topic, message listener and selector always pass through
     * TEventReportingConfig.expandAttributes when set, so getters return the expanded form.
     */
    private String fSubscriberName;
    private String fTopic;
    private boolean fNoLocal;
    private String fSelector;
    private String fMessageListener;
    private boolean fUnsubscribed;
	private Map fProperties = new HashMap();
	/**
	 * These defaults of 5 retries and a wait time of 10000 hold until the setters are called. This
	 * class only stores the values and checks no range.
	 */
	private int fRetries = 5;
	private int fWaitTime = 10000;
    
    /**
     * All strings stay null and both flags stay false until the setters are used.
     */
    public TSubscriber()
    {
    }
    
    public TSubscriber(String name, String topic)
    {
        super(name);
        fTopic = TEventReportingConfig.expandAttributes(topic);
    }
    
    /**
     * Each string is expanded on its own, while noLocal and unsubscribed stay false.
     */
    public TSubscriber(String name, String subscriberName, String topic, String msgListener, String selector)
    {
        super(name);
        fSubscriberName = TEventReportingConfig.expandAttributes(subscriberName);
        fTopic = TEventReportingConfig.expandAttributes(topic);
        fMessageListener = TEventReportingConfig.expandAttributes(msgListener);
        fSelector = TEventReportingConfig.expandAttributes(selector);
    }
    
    

    /**
     * Returns the name of the durable subscriber. This is used by durable
     * subscription to register a durable subscription with the JMS broker.
     * @return The name of the durable subscriber.
     * @see #setSubscriberName(java.lang.String) 
     */
    public String getSubscriberName()
    {
        return fSubscriberName;
    }

    /**
     * Sets the durable subscription name to be used by this subscriber.
     * @param subscriberName The durable subscription name to be used for the 
     * message subscriber.
     * @see #getSubscriberName()
     */
    public void setSubscriberName(String subscriberName)
    {
        fSubscriberName = TEventReportingConfig.expandAttributes(subscriberName);
    }

    /**
     * Returns the topic name to which the subscriber subscribes.
     * @return The topic name to which the subcriber subscribes.
     * @see #setTopic(java.lang.String)
     */
    public String getTopic()
    {
        return fTopic;
    }
    
    /**
     * Sets the topic name to which the subscriber subscribes.
     * @param topic The topic name to which the subscriber subscribes.
     * @see #getTopic()
     */
    public void setTopic(String topic)
    {
        fTopic = TEventReportingConfig.expandAttributes(topic);
    }

    /**
     * Returns if the subscriber receives only remote publications (the ones
     * that came from remote publishers).
     * @return If the subscriber receives only remote publications.
     * @see #setNoLocal(boolean)
     */
    public boolean isNoLocal()
    {
        return fNoLocal;
    }
    
    /**
     * Sets if the subscriber receives only remote publications (the ones that
     * came from remote publishers).
     * @param noLocal Whether the subscriber receives only remote publications
     * or not.
     * @see #isNoLocal()
     */
    public void setNoLocal(boolean noLocal)
    {
        // Booleans are stored as given, with no attribute expansion.
        fNoLocal = noLocal;
    }

    /**
     * Returns the message selector used for that subscriber.
     * @return The message selector used for that subscriber.
     * @see #setSelector(java.lang.String) 
     */
    public String getSelector()
    {
        return fSelector;
    }
    
    /**
     * Sets the message selector used for that subscriber. Only messages that
     * satisfy the selector are received by this subscriber.
     * @param selector The message selector. Can be null if all messages for 
     * the topic should be received in this subscriber.
     * @see #getSelector() 
     */
    public void setSelector(String selector)
    {
        fSelector = TEventReportingConfig.expandAttributes(selector);
    }

    /**
     * Returns the name of the component that implements
     * the javax.jms.MessageListener interface and consumes messages sent
     * to this subscriber in an asynchronous manner.
     * @return The name of the javax.jms.MessageListener component implementation.
     * @see #setMessageListener(java.lang.String)
     */
    public String getMessageListener()
    {
        return fMessageListener;
    }
    
    /**
     * Sets the name of the component that implements
     * the javax.jms.MessageListener interface and consumes messages sent
     * to this subscriber in an asynchronous manner.
     * @param msgListener The name of the javax.jms.MessageListener component 
     * implementation.
     * @see #getMessageListener()
     */
    public void setMessageListener(String msgListener)
    {
        fMessageListener = TEventReportingConfig.expandAttributes(msgListener);
    }
    
    /**
     * This flag is only stored here; nothing in this class acts on it.
     */
    public boolean isUnsubscribed()
    {
        return fUnsubscribed;
    }
    
    public void setUnsubscribed(boolean unsubscribed)
    {
        fUnsubscribed = unsubscribed;
    }
    
	public Collection getProperties()
	{
		// The collection is a live view of the map values, in no defined order.
		return fProperties.values();
	}

	public void addProperty(TProperty prop)
	{
		// Keyed by property name, so a duplicate name replaces the earlier property.
		fProperties.put(prop.getName(), prop);
	}

	public TProperty getProperty(String name)
	{
        return  (TProperty) fProperties.get(name);
	}
	
	public int getRetries()
	{
		return fRetries;
	}
	
	public void setRetries(int retries)
	{
		fRetries = retries;
	}
	
	public int getWaitTime()
	{
		return fWaitTime;
	}
	
	public void setWaitTime(int waitTime)
	{
		fWaitTime = waitTime;
	}
	

}

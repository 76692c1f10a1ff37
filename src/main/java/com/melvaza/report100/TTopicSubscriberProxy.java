package com.melvaza.report100;

import com.melvaza.report100.config.TSubscriber;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * Proxy for a JMS TopicSubscriber. It has no locks of its own and uses the locks of its session
 * proxy. Its close() releases those locks and leaves the wrapped subscriber open; only
 * closeTopicSubscriber closes it.
 */
public class TTopicSubscriberProxy implements TopicSubscriber {

	/** The topic session. */
	private TTopicSessionProxy fSession;
	
	/** The subscriber configuration object. */
	private TSubscriber fSubscriber;
	
	/** The proxied JMS TopicSubscriber. */
	private TopicSubscriber fTopicSubscriber;
	
	// CONSTRUCTORS
	
	/**
	 * Create a new proxy for a JMS TopicSubscriber.
	 * 
	 * @param session	the topic session
	 * @param subscriber	the subcriber configuration
	 * @param topicSubscriber	the JMS TopicSubscriber
	 */
	public TTopicSubscriberProxy(TTopicSessionProxy session, TSubscriber subscriber, TopicSubscriber topicSubscriber) {
		fSession = session;
		fSubscriber = subscriber;
		fTopicSubscriber = topicSubscriber;
	}
	
	// ACCESSORS
	
	/**
	 * Convenience method for unwrapping the subscriber.
	 * 
	 * @return the subscriber configuration
	 */
	public TSubscriber getSubscriber() {
		return fSubscriber;
	}
	
	// OPERATIONS
	
	/**
	 * Convenience method for unwrapping the topic session.
	 * 
	 * This method acquires a read lock on the topic session locking out any other
	 * access to this subcriber. Ussage of this method  must be followed by a 
	 * subsequent call to close(). Failure to balance calls to these 
	 * methods WILL cause deadlocks. 
	 * 
	 * @return the JMS topic session
	 */
	public TopicSession getTopicSession() {
		// Each call takes both session locks, and each must be balanced by one close() on this
		// subscriber or on the session.
		return fSession.getTopicSession();
	}
	
	/**
	 * Get a reference to the wrapped subscriber. 
	 * A read lock on the topic session is acquired locking out 
	 * any other access to this topic session. It must be followed
	 * by a call to close().
	 * 
	 * @return reference to this subcriber
	 */
	public TopicSubscriber getTopicSubscriber() {
		getTopicSession();
		// Returns this proxy, so the caller's close() releases the session locks rather than
		// closing the real subscriber.
		return this;
	}
	
	/**
	 * Convenience method for unwrapping and closing the subscriber. 
	 * This method acquires a read lock on the topic session locking out 
	 * any other access to this subscriber. 
	 * 
	 * @throws JMSException if a JMS error occurs
	 */
	public void closeTopicSubscriber() throws JMSException {
		// The session locks are held while the wrapped subscriber closes. The finally block
		// releases them even if close throws.
		getTopicSession();
		
		try {
			fTopicSubscriber.close();
		}
		finally {
			fSession.close();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#close()
	 */
	public void close() throws JMSException {
		// Releases the session locks taken by getTopicSession or getTopicSubscriber.
		fSession.close();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#getMessageListener()
	 */
	public MessageListener getMessageListener() throws JMSException {
		return fTopicSubscriber.getMessageListener();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#getMessageSelector()
	 */
	public String getMessageSelector() throws JMSException {
		return fTopicSubscriber.getMessageSelector();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#receive()
	 */
	public Message receive() throws JMSException {
		// The receive calls take no lock here.
		return fTopicSubscriber.receive();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#receive(long)
	 */
	public Message receive(long timeout) throws JMSException {
		return fTopicSubscriber.receive(timeout);
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#receiveNoWait()
	 */
	public Message receiveNoWait() throws JMSException {
		return fTopicSubscriber.receiveNoWait();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#setMessageListener(javax.jms.MessageListener)
	 */
	public void setMessageListener(MessageListener listener) throws JMSException {
		// Messages can only be pulled with receive; setting a listener always throws.
		throw new UnsupportedOperationException();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#getNoLocal()
	 */
	public boolean getNoLocal() throws JMSException {
		return fTopicSubscriber.getNoLocal();
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.jms.TopicSubscriber#getTopic()
	 */
	public Topic getTopic() throws JMSException {
		return fTopicSubscriber.getTopic();
	}
	
}

package com.melvaza.report100;

import EDU.oswego.cs.dl.util.concurrent.ReentrantLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;
import com.melvaza.report100.config.TSession;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * Proxy for a JMS TopicSession that guards use with two locks: the common lock shared with its
 * overlay, then a ReentrantLock local to this proxy. Only message creation, transaction and
 * acknowledge-mode calls reach the wrapped session. Calls that create subscribers, publishers,
 * consumers or destinations throw UnsupportedOperationException.
 */
public class TTopicSessionProxy implements TopicSession {

	/** Logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger("com.melvaza.report100");
	
	/** Lock shared between this proxy and its overlay. */
	private Sync fCommonLock;
	
	/** Lock local to this proxy and its overlay. */
	private Sync fLock;
	
	/** The session configuration object. */
	private TSession fSession;
	
	/** The proxied JMS TopicSession. */
	private TopicSession fTopicSession;
	
	// CONSTRUCTORS
	
	/**
	 * Create a new proxy for a JMS TopicSession.
	 * 
	 * @param session	the session configuration object
	 * @param topicSession	the proxied JMS TopicSession
	 * @param commonLock	the lock shared between this proxy and its overlay
	 */
	public TTopicSessionProxy(TSession session, TopicSession topicSession, Sync commonLock) {
		fCommonLock = commonLock;
		// Each proxy gets its own reentrant local lock, so the same thread may call
		// getTopicSession more than once. Each such call must be matched by exactly one close().
		fLock = new ReentrantLock();
		fSession = session;
		fTopicSession = topicSession;
	}
	
	// ACCESSORS
	
	/**
	 * Convenience method for unwrapping the session.
	 * 
	 * @return the configuration object for this session
	 */
	public TSession getSession() {
		return fSession;
	}
	
	// OPERATIONS
	
	/**
	 * Get a reference to the wrapped object. 
	 * This method acquires a read lock on this object and its container. 
	 * The lock must be released by calling the close() method. 
	 * 
	 * @return the wrapped object
	 */
	public TopicSession getTopicSession() {
		// Clears the interrupt flag so that a pending interrupt cannot abort the acquire loops
		// below. Any interrupt seen here or while waiting is restored before returning.
		boolean interrupted = Thread.interrupted();
		while (true) {
			try {
				// The common lock is always taken before the local lock, and close() releases them
				// in the reverse order. Keep this order so all proxies sharing the common lock
				// acquire in the same sequence.
				fCommonLock.acquire();
				LOGGER.debug(">> Acquired manager read lock (TTopicSessionProxy).");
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
		
		// Waiting cannot be cancelled, so the interrupt status is set again for callers to see.
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		
		// Returns the proxy, not the wrapped session, so the caller's close() releases the locks
		// instead of closing the real session.
		return this;
	}
	
	/**
	 * Convenience method for unwrapping and closing the session. 
	 * This method acquires a read lock on this object and its container and releases it when done. 
	 * 
	 * @throws JMSException if a JMS error occurs
	 */
	public void closeTopicSession() throws JMSException {
		// The locks are held while the wrapped session closes. The finally block releases them
		// even if close throws.
		getTopicSession();
		try {
			fTopicSession.close();
		}
		finally {
			close();
		}
	}
	
	/**
	 * Get a reference to the wrapped TopicSession. 
	 * This method does no locking and should only be called 
	 * by the due process of unwrapping proxies. 
	 * 
	 * @return the wrapped topic session
	 */
	TopicSession getProxiedTopicSession() {
		// Takes no lock, so it does not need a matching close().
		return fTopicSession;
	}
	
	// IMPLEMENTATION: TopicSession
	
	public void close() throws JMSException {
		// Only releases the locks; the wrapped session stays open. The local lock is released
		// first, the reverse of acquisition.
		fLock.release();
		fCommonLock.release();
		LOGGER.debug(">> Released manager read lock (TTopicSessionProxy).");
	}

	public void commit() throws JMSException {
		// The delegating methods take no lock themselves. The locks in play are the ones acquired
		// through getTopicSession.
		fTopicSession.commit();
	}

	public BytesMessage createBytesMessage() throws JMSException {
		return fTopicSession.createBytesMessage();
	}

	public MapMessage createMapMessage() throws JMSException {
		return fTopicSession.createMapMessage();
	}

	public Message createMessage() throws JMSException {
		return fTopicSession.createMessage();
	}

	public ObjectMessage createObjectMessage() throws JMSException {
		return fTopicSession.createObjectMessage();
	}

	public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
		return fTopicSession.createObjectMessage(object);
	}

	public StreamMessage createStreamMessage() throws JMSException {
		return fTopicSession.createStreamMessage();
	}

	public TextMessage createTextMessage(String text) throws JMSException {
		return fTopicSession.createTextMessage(text);
	}

	public TextMessage createTextMessage() throws JMSException {
		return fTopicSession.createTextMessage();
	}

	public MessageListener getMessageListener() throws JMSException {
		return fTopicSession.getMessageListener();
	}

	public boolean getTransacted() throws JMSException {
		return fTopicSession.getTransacted();
	}

	public void recover() throws JMSException {
		fTopicSession.recover();
	}

	public void rollback() throws JMSException {
		fTopicSession.rollback();
	}

	public void run() {
		// Asynchronous delivery is refused: run and setMessageListener always throw.
		throw new UnsupportedOperationException();
	}

	public void setMessageListener(MessageListener listener) throws JMSException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Creating subscribers, publishers, topics or unsubscribing through this proxy always throws
	 * UnsupportedOperationException, not JMSException.
	 */
	public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public TopicPublisher createPublisher(Topic topic) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public TemporaryTopic createTemporaryTopic() throws JMSException {
		throw new UnsupportedOperationException();
	}

	public Topic createTopic(String topicName) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public void unsubscribe(String name) throws JMSException {
		throw new UnsupportedOperationException();
	}

	// JMS 2.0 Session methods:

	public int getAcknowledgeMode() throws JMSException {
		return fTopicSession.getAcknowledgeMode();
	}

	public javax.jms.MessageProducer createProducer(javax.jms.Destination destination) throws JMSException {
		// The JMS 2.0 producer, consumer, browser and queue factories are refused in the same way.
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createConsumer(javax.jms.Destination destination, String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.Queue createQueue(String queueName) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue, String messageSelector) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.TemporaryQueue createTemporaryQueue() throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createSharedConsumer(Topic topic, String sharedSubscriptionName, String messageSelector) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createDurableConsumer(Topic topic, String name) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createDurableConsumer(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createSharedDurableConsumer(Topic topic, String name) throws JMSException {
		throw new UnsupportedOperationException();
	}

	public javax.jms.MessageConsumer createSharedDurableConsumer(Topic topic, String name, String messageSelector) throws JMSException {
		throw new UnsupportedOperationException();
	}

}

/*
 * Wraps a JMS TopicPublisher together with the TTopicSessionProxy it belongs to and the TPublisher
 * configuration it was made for. Every producer and publish call goes straight to the wrapped
 * publisher, so settings and sends behave exactly as they do on that publisher. close() closes
 * only the session proxy, while closeTopicPublisher closes the wrapped publisher and then closes
 * the session proxy even if that first close fails.
 */
package com.melvaza.report100;

import com.melvaza.report100.config.TPublisher;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

public class TTopicPublisherProxy implements TopicPublisher {
	/**
	 * The session proxy; both close methods close it.
	 */
	private TTopicSessionProxy fSession;
	/**
	 * Configuration entry the publisher was made for; only getPublisher returns it, and no
	 * delegated call uses it.
	 */
	private TPublisher fPublisher;
	/**
	 * The JMS publisher that receives every producer call; only closeTopicPublisher closes it.
	 */
	private TopicPublisher fTopicPublisher;

	public TTopicPublisherProxy(TTopicSessionProxy session, TPublisher publisher, TopicPublisher topicPublisher) {
		fSession = session;
		fPublisher = publisher;
		fTopicPublisher = topicPublisher;
	}

	public TPublisher getPublisher() {
		return fPublisher;
	}

	public TopicSession getTopicSession() {
		// Comes from the session proxy rather than the wrapped publisher, so callers see the same
		// session the proxy manages.
		return fSession.getTopicSession();
	}

	public TopicPublisher getTopicPublisher() {
		// Runs fSession.getTopicSession() first, so whatever that call does or throws happens
		// before the proxy is handed out; callers get the proxy, not the wrapped publisher.
		fSession.getTopicSession();
		return this;
	}

	public void closeTopicPublisher()
			throws JMSException {
		fSession.getTopicSession();
		// The finally block closes the session proxy even when closing the publisher throws, and
		// the publisher's exception still propagates.
		try {
			fTopicPublisher.close();
		}
		finally {
			fSession.close();
		}
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#close()
	 */
	public void close() throws JMSException {
		// Leaves the wrapped publisher itself untouched and closes only the session proxy.
		fSession.close();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#getDeliveryMode()
	 */
	public int getDeliveryMode() throws JMSException {
		// Reads the default from the wrapped publisher, so a value set through this proxy or
		// directly on that publisher is seen either way.
		return fTopicPublisher.getDeliveryMode();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#getDisableMessageID()
	 */
	public boolean getDisableMessageID() throws JMSException {
		return fTopicPublisher.getDisableMessageID();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#getDisableMessageTimestamp()
	 */
	public boolean getDisableMessageTimestamp() throws JMSException {
		return fTopicPublisher.getDisableMessageTimestamp();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#getPriority()
	 */
	public int getPriority() throws JMSException {
		return fTopicPublisher.getPriority();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#getTimeToLive()
	 */
	public long getTimeToLive() throws JMSException {
		return fTopicPublisher.getTimeToLive();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#setDeliveryMode(int)
	 */
	public void setDeliveryMode(int deliveryMode) throws JMSException {
		// Changes the default on the wrapped publisher, so the publish and send calls without
		// explicit delivery arguments pick it up.
		fTopicPublisher.setDeliveryMode(deliveryMode);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#setDisableMessageID(boolean)
	 */
	public void setDisableMessageID(boolean value) throws JMSException {
		fTopicPublisher.setDisableMessageID(value);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#setDisableMessageTimestamp(boolean)
	 */
	public void setDisableMessageTimestamp(boolean value) throws JMSException {
		fTopicPublisher.setDisableMessageTimestamp(value);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#setPriority(int)
	 */
	public void setPriority(int defaultPriority) throws JMSException {
		fTopicPublisher.setPriority(defaultPriority);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#setTimeToLive(long)
	 */
	public void setTimeToLive(long timeToLive) throws JMSException {
		fTopicPublisher.setTimeToLive(timeToLive);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#getTopic()
	 */
	public Topic getTopic() throws JMSException {
		// The topic fixed when the wrapped publisher was created; the publish overloads that take
		// a topic use their argument instead.
		return fTopicPublisher.getTopic();
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#publish(javax.jms.Message)
	 */
	public void publish(Message message) throws JMSException {
		// Uses the wrapped publisher's topic and its current delivery mode, priority and
		// time-to-live.
		fTopicPublisher.publish(message);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#publish(javax.jms.Message, int, int, long)
	 */
	public void publish(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		// The arguments apply to this message only and leave the publisher's defaults as they are.
		fTopicPublisher.publish(message, deliveryMode, priority, timeToLive);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#publish(javax.jms.Topic, javax.jms.Message)
	 */
	public void publish(Topic topic, Message message) throws JMSException {
		// Publishes to the given topic instead of the wrapped publisher's own.
		fTopicPublisher.publish(topic, message);
	}

	/* (non-Javadoc)
	 * @see javax.jms.TopicPublisher#publish(javax.jms.Topic, javax.jms.Message, int, int, long)
	 */
	public void publish(Topic topic, Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		fTopicPublisher.publish(topic, message, deliveryMode, priority, timeToLive);
	}

	// JMS 2.0 MessageProducer methods, delegated to the wrapped publisher:

	public javax.jms.Destination getDestination() throws JMSException {
		// Same object the wrapped publisher reports, which for a topic publisher is its topic.
		return fTopicPublisher.getDestination();
	}

	public void send(Message message) throws JMSException {
		fTopicPublisher.send(message);
	}

	public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
		fTopicPublisher.send(message, deliveryMode, priority, timeToLive);
	}

	public void send(javax.jms.Destination destination, Message message) throws JMSException {
		fTopicPublisher.send(destination, message);
	}

	public void send(javax.jms.Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
			throws JMSException {
		fTopicPublisher.send(destination, message, deliveryMode, priority, timeToLive);
	}

	public void setDeliveryDelay(long deliveryDelay) throws JMSException {
		fTopicPublisher.setDeliveryDelay(deliveryDelay);
	}

	public long getDeliveryDelay() throws JMSException {
		return fTopicPublisher.getDeliveryDelay();
	}

	public void send(Message message, javax.jms.CompletionListener completionListener) throws JMSException {
		// The listener goes straight to the wrapped producer, so when and on which thread it is
		// called is decided by the JMS provider.
		fTopicPublisher.send(message, completionListener);
	}

	public void send(Message message, int deliveryMode, int priority, long timeToLive,
			javax.jms.CompletionListener completionListener) throws JMSException {
		fTopicPublisher.send(message, deliveryMode, priority, timeToLive, completionListener);
	}

	public void send(javax.jms.Destination destination, Message message, javax.jms.CompletionListener completionListener)
			throws JMSException {
		fTopicPublisher.send(destination, message, completionListener);
	}

	public void send(javax.jms.Destination destination, Message message, int deliveryMode, int priority,
			long timeToLive, javax.jms.CompletionListener completionListener) throws JMSException {
		// Passes every argument through unchanged, as the other send overloads do.
		fTopicPublisher.send(destination, message, deliveryMode, priority, timeToLive, completionListener);
	}
}

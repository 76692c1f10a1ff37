package com.melvaza.deploy.event.reportingConfig;

import com.melvaza.report100.config.TConfigurationException;
import com.melvaza.report100.config.TNamedObject;
import com.melvaza.report100.config.TSubscriber;
import com.melvaza.report100.config.TTemporaryTopic;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Session configuration defines new session properties
 * and collections of publishers and subscribers to topics
 * or queues using this session.
 */
public class TSession extends TNamedObject{
	/**
	 * Acknowledge modes.
	 */
	public static final String kClientAcknowledge = "CLIENT_ACKNOWLEDGE";
	/**
	 * Acknowledge modes.
	 */
	public static final String kAutoAcknowledge = "AUTO_ACKNOWLEDGE";
	/**
	 * Acknowledge modes.
	 */
	public static final String kDupsOKAcknowledge = "DUPS_OK_ACKNOWLEDGE";
	/**
	 * Session properties and three maps of publishers, subscribers and temporary topics, each
	 * keyed by the object's name.
	 */
	private boolean fTransactional;
	private String fAcknowledgeMode;
	/**
	 * Adding an object under a name already present replaces the earlier one.
	 */
	private Map fSubscribers = new HashMap();
	private Map fPublishers = new HashMap();
	private Map fTemporaryTopics = new HashMap();

	/**
	 * Constructs a new Session with no name, auto acknowledge mode, and is not transactional.
	 */
	public TSession(){
		fTransactional = false;
		// The unnamed and named constructors both default to AUTO_ACKNOWLEDGE and
		// non-transactional.
		fAcknowledgeMode = kAutoAcknowledge;
	}

	/**
	 * Constructs a new Session with a name, auto acknowledge mode, and is not transactional.
	 * @param name session's name
	 */
	public TSession(String name){
		super(name);
		fTransactional = false;
		fAcknowledgeMode = kAutoAcknowledge;
	}

	/**
	 * Constructs a new Session with a name, acknowledge mode, and transactional flag set.
	 * @param name session's name
	 * @param transactional session's transactional flag
	 * @param acknowledgeMode session's acknowledge mode
	 */
	public TSession(String name, boolean transactional, String acknowledgeMode){
		super(name);
		fTransactional = transactional;
		// The string is stored as given and not checked here, so a bad mode only shows up when
		// getIntAcknowledgeMode is called.
		setAcknowledgeMode(acknowledgeMode);
	}

	/**
	 * Is session transactional?
	 * @return <code>true</code> if session is transactional, <code>false</code> otherwise
	 */
	public boolean isTransactional(){
		return fTransactional;
	}

	/**
	 * Sets session's transactional status.
	 * @param isTransactional session is transactional flag
	 */
	public void setTransactional(boolean isTransactional){
		fTransactional = isTransactional;
	}

	/**
	 * Gets session's acknowledge mode.
	 * @return session's acknowledge mode as integer comparing to
	 * <code>javax.jms.Session</code> constants:
	 * <table>
	 * <tr><td><code>javax.jms.Session.CLIENT_ACKNOWLEDGE</code></td><td>2 (kClientAcknowledge)</td></tr>
	 * <tr><td><code>javax.jms.Session.AUTO_ACKNOWLEDGE</code></td><td>1 (kAutoAcknowledge)</td></tr>
	 * <tr><td><code>javax.jms.Session.DUPS_OK_ACKNOWLEDGE</code></td><td>3 (kDupsOKAcknowledge)</td></tr>
	 * </table>
	 * @exception TConfigurationException unknown acknowledge mode
	 */
	public int getIntAcknowledgeMode() throws TConfigurationException {
        // Maps the stored mode string to the matching javax.jms.Session constant.
        int result;
        
        // Calling equals on the constant means a null mode does not throw a NullPointerException
        // here and falls through to the final else.
        if ( kClientAcknowledge.equals( fAcknowledgeMode ) )
        {
            result = javax.jms.Session.CLIENT_ACKNOWLEDGE;
        }
        else if ( kDupsOKAcknowledge.equals( fAcknowledgeMode ) )
        {
            result = javax.jms.Session.DUPS_OK_ACKNOWLEDGE;
        }
        else if ( kAutoAcknowledge.equals( fAcknowledgeMode ) )
        {
            result = javax.jms.Session.AUTO_ACKNOWLEDGE;
        }
        else
        {
            // Any other string, including null or a different letter case, is rejected.
            throw new TConfigurationException();
        }
        return result;
	}

	/**
	 * Gets session's acknowledge mode.
	 * @return session's acknowledge mode
	 */
	public String getAcknowledgeMode(){
		return fAcknowledgeMode;
	}
	
	/**
	 * Sets session's acknowledge mode.
	 * @param ackMode session's acknowledge mode
	 */
	public void setAcknowledgeMode(String ackMode){
		fAcknowledgeMode = ackMode;
	}

	/**
	 * Sets session's acknowledge mode.
	 * @param ackMode session's acknowledge mode
	 */
	public void setAcknowledgeMode( int ackMode ) throws TConfigurationException
	{
        // Unlike the String setter, this overload checks at once and only accepts the three JMS
        // constants.
        if ( ackMode == javax.jms.Session.AUTO_ACKNOWLEDGE ) fAcknowledgeMode = kAutoAcknowledge;
        else if ( ackMode == javax.jms.Session.CLIENT_ACKNOWLEDGE ) fAcknowledgeMode = kClientAcknowledge;
        else if ( ackMode == javax.jms.Session.DUPS_OK_ACKNOWLEDGE ) fAcknowledgeMode = kDupsOKAcknowledge;
        else throw new TConfigurationException();
	}

	/**
	 * Gets collection of subscribers associated with this session.
	 * @return collection of subscribers
	 */
	public Collection getSubscribers(){
		// HashMap.values() is a live view, so later additions show through it, and its order is
		// unspecified.
		return fSubscribers.values();
	}

	/**
	 * Adds a subscriber to topic or queues to this session.
	 * @param subscriber subscriber configuration
         */
	public void addSubscriber(TSubscriber subscriber){
		fSubscribers.put(subscriber.getName(), subscriber);
	}

	/**
	 * Gets a subscriber configuration with a given name.
	 * @param name subscriber's name
	 * @return subscriber configuration
	 */
	public TSubscriber getSubscriber(String name){
		// Returns null when no subscriber has that name; getPublisher and getTemporaryTopic behave
		// the same.
		return (TSubscriber)fSubscribers.get(name);
	}
	/**
	 * Gets collection of publishers associated with this session.
	 * @return collection of publishers
	 */
	public Collection getPublishers(){
		return fPublishers.values();
	}
	/**
	 * Adds a publisher to topic or queues to this session.
	 * @param publisher publisher configuration
	 */
	public void addPublisher(TPublisher publisher){
		fPublishers.put(publisher.getName(), publisher);
	}
	/**
	 * Gets a publisher configuration with a given name.
	 * @param name publisher's name
	 * @return publisher configuration
	 */
	public TPublisher getPublisher(String name){
		return (TPublisher)fPublishers.get(name);
	}
	
	public Collection getTemporaryTopics(){
		return fTemporaryTopics.values();
	}
	
	public void addTemporaryTopic(TTemporaryTopic tempTopic){
		fTemporaryTopics.put(tempTopic.getName(), tempTopic);
	}
	
	public TTemporaryTopic getTemporaryTopic(String name){
		return (TTemporaryTopic)fTemporaryTopics.get(name);
	}
}

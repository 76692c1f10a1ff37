/*
 * Signals that a named subscriber was not found, building a TUserMessage from kMessageId, the
 * exceptionstrings resource path and the name, and keeping the name for callers.
 */
package com.melvaza.report100;

import com.melvaza.cd.util.TUserMessage;

public class TSubscriberNotFoundException
	extends TResourceNotFoundException {

	private static final String kMessageId = "com.melvaza.report100.TSubscriberNotFoundException";

	private String fSubscriberName;

	public TSubscriberNotFoundException(String subscriberName) {
		super(new TUserMessage(kMessageId, "com/melvaza/report100/exceptionstrings", new Object[] { subscriberName } ));
		fSubscriberName = subscriberName;
	}

	public String getSubscriberName() {
		return fSubscriberName;
	}

}

package com.melvaza.log;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * An extension of TLogEvent to include information on the resource required
 * to retrieve specific message strings appropriate for output.
 * 
 */

public class TLogResourceEvent extends TLogEvent {

	// Unique Identifier of the resource key representing the String to be
	// output in the log.
	protected String fLogMessageId = null;

	// Components added to the message string
	protected Object[] fParams = null;

	/**
	 * Only the message key is stored. The text is looked up later, when getMessageString runs.
	 */
	public TLogResourceEvent(Class sourceClass, String sourceMethodName,
			String logMessageId, int logMessageClass) {
		super(sourceClass, sourceMethodName, logMessageClass);
		fLogMessageId = logMessageId;

	}

	/**
	 * The params array is kept by reference, so changes made to it later show up in the formatted
	 * message.
	 */
	public TLogResourceEvent(Class sourceClass, String sourceMethodName,
			String logMessageId, int logMessageClass, Object[] params) {
		this(sourceClass, sourceMethodName, logMessageId, logMessageClass);
		fParams = params;
	}

	public String getMessageId() {
		return fLogMessageId;
	}

	/**
	 * Without params the looked-up text is returned as is. With params it goes through
	 * MessageFormat: "Saved {0}" with {"a.txt"} gives "Saved a.txt", and single quotes act as
	 * escapes.
	 */
	public String getMessageString(Locale locale) {
		StringBuffer buffer = new StringBuffer();
		String msg = TStringResourceLogMessageManager.getMessage(this, locale);
		if (fParams == null) {
			buffer.append(msg);
		} else {
			buffer.append(MessageFormat.format(msg, fParams));
		}
		return buffer.toString();
	}

}

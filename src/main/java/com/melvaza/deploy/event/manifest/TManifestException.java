package com.melvaza.deploy.event.manifest;

import com.melvaza.cd.util.TException;
import com.melvaza.cd.util.TUserMessage;

import java.util.Locale;

/**
 * The <CODE>TManifestException</CODE> is the base class for all the
 * exceptions that may occur during manifest processing.
 */
public class TManifestException extends TException 
{
	/**
	 * Creates a new <CODE>TManifestException</CODE> with an underlying
	 * cause.
	 *
	 * @param aCause the <CODE>Throwable</CODE> instance that is the cause of
	 *               the exception.
	 */
	public TManifestException(Throwable aCause)
	{
		// With only a cause, the user message is always the fixed kMessageId from kResourceBundle.
		// The cause's own text is kept only as the cause.
		super(new TUserMessage(kMessageId, kResourceBundle), aCause);
	}

	/**
	 * Creates a new <CODE>TManifestException</CODE>.
	 */
	public TManifestException()
	{
		super(new TUserMessage(kMessageId, kResourceBundle));
	}

	/**
	 * Constructs a new <CODE>TManifestException</CODE> with the
	 * specified detail message.
	 *
	 * @param druMsg  The detail message.
	 */
	public TManifestException(TUserMessage druMsg)
	{
		super(druMsg);
	}

	/**
	 * Constructs a new <CODE>TManifestException</CODE> with the
	 * specified detail message and cause.
	 *
	 * @param druMsg  The detail message.
	 * @param aCause  The cause of this exception.
	 */
	public TManifestException(TUserMessage druMsg, Throwable aCause)
	{
		super(druMsg, aCause);
	}


	/**
	 * Gets the localized message of this exception.
	 * 
	 * @return the localized message of this exception.
	 */
	public String getLocalizedMessage()
	{
		// The JVM default locale is read on every call, so changing it later changes the text
		// returned.
		return GetLocalizedMessage(Locale.getDefault());
	}


	/**
	 * The name of the resource bundle containing the localized messages.
	 */
	protected static final String kResourceBundle =
	"com/melvaza/deploy/event/manifest/exceptionstrings";

	/**
	 * Both manifest exception classes read the same bundle, so each key must be unique within it.
	 * This key equals the class's full name and does not follow a rename.
	 */
	private static final String kMessageId =
		"com.melvaza.deploy.event.manifest.TManifestException";
}

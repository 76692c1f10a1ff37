package com.melvaza.cd.util;

import java.util.Locale;

/**
 * Allows you to store and print messages that have the same
 * parameterized string, but have different parameter values. E.g.
 * foo(1,2);
 * foo(3,4);
 * void foo(int a, int b)
 * {
 * 	System.out.println("First parameter is " + a + ", second parameter is " + b);
 * }
 */

public class TUserMessage {
    /**
     * Specifies the message bundle and id of the message you want
     * reported.
     */
    public TUserMessage(final String messageID, final String messageBundle) {
        // With no parameters, LocalizeMessage skips MessageFormat, so braces and quotes in the
        // string appear literally.
        fMessageID = messageID;
        fMessageBundle = messageBundle;
        fMessageParameters = null;
    }

    /**
     * The 3rd parameter specifies the 0 to N parameters for the message.
     * E.g.:
     * <pre>
     * MyProject100
     * {
     *  NumberAndStringMessage
     *  {
     *      LocalizedString = "First parameter is {0}, second parameter is {1}"
     *  }
     * }
     *
     * ...
     * try
     * {
     *  ...
     * }
     * catch (Exception e)
     * {
     *  throw new TMyException
     *                          (new TMyMessage
     *                              (kNumberAndStringMessageID,
     *                                kMyMessageBundle,
     *                                new Object[] { new Integer(aNumber),
     *                                               someString }));
     * }
     *
     * public class TMyException extends TUserException
     * {
     *  public TMyException(final TMyMessage message)
     *  {
     *                      super(message);
     *  }
     * }
     *
     * public class TMyMessage extends TUserMessage
     * {
     *  public TMyMessage(final String messageID,
     *                    final String messageBundle,
     *                    final Object[] messageParameters)
     *  {
     *                      super(messageID, messageBundle, messageParameters);
     *  }
     * }
     * </pre>
     */
    public TUserMessage(final String messageID, final String messageBundle, final Object[] messageParameters) {
        fMessageID = messageID;
        fMessageBundle = messageBundle;
        // The array is kept by reference, so later changes by the caller show up in the message.
        fMessageParameters = messageParameters;
    }

    /**
     * The bundle is loaded again on every call, so the locale can differ from call to call.
     */
    public String GetLocalizedMessage(final Locale locale) {
        return LocalizeMessage(
            locale,
            fMessageID,
            fMessageBundle,
            fMessageParameters);
    }

    /**
     * This is package-private; TException uses it as the plain exception message.
     */
    String GetMessageID() {
        return fMessageID;
    }

    public static String LocalizeMessage(
        final Locale locale,
        final String messageID,
        final String messageBundle) {
        return LocalizeMessage(locale, messageID, messageBundle, null);
    }

    public static String LocalizeMessage(
        final Locale locale,
        final String messageID,
        final String messageBundle,
        final Object[] parameters) {
        // If the bundle cannot be loaded, the result is the message ID itself, with any parameters
        // appended after " - ".
        final TStringResource bundle =
            TStringResource.GetStringResource(messageBundle, locale);

        return LocalizeMessage(locale, messageID, bundle, parameters);
    }

    public static String LocalizeMessage(
        final Locale locale,
        final String messageID,
        final TStringResource messageBundle) {
        return LocalizeMessage(locale, messageID, messageBundle, null);
    }

    /**
     * Parameters are copied before Throwables are replaced by translated text, so the caller's
     * array is left unchanged.
     */
    public static String LocalizeMessage(
        final Locale locale,
        final String messageID,
        final TStringResource messageBundle,
        final Object[] parameters) {
        Object[] params = null;

        if (parameters != null) {
            params = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                params[i] = parameters[i];

                if (params[i] instanceof Throwable) {
                    params[i] =
                        TExceptionTranslation.GetExceptionTranslation(locale)
                            .Translate((Throwable) params[i]);
                }
            }
            // A non-null but empty array still takes the formatting path, so quote rules apply.
            return messageBundle.GetString(messageID, params);
        }
		else
		{
            return messageBundle.GetString(messageID);
        }
    }

    String fMessageID;
    String fMessageBundle;
    Object[] fMessageParameters;
}

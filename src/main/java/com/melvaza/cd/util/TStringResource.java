package com.melvaza.cd.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class TStringResource {
    private ResourceBundle fBundle = null;
    private Locale fLocale = null;

    /**
     * The resource bundle may contain messages in different languages,
     * based on sublocales within this bundle name.
     *
     * Given a base name of a resource bundle, the ResourceBundle.getBundle
     * method will first try to load a class using the base name. If this fails,
     * it will try to load a property file.
     * For example, for a bundle named MyResourceBundle and a default locale of
     * en_US, ResourceBundle.getBundle searches in this order:
     *
     * <pre>
     * MyResourceBundle_en_US.class
     * MyResourceBundle_en_US.properties
     * MyResourceBundle_en.class
     * MyResourceBundle_en.properties
     * MyResourceBundle.class
     * MyResourceBundle.properties
     * </pre>
     */
    public TStringResource(final String name) {
        this(name, null);
    }

    public static TStringResource GetStringResource(final String name, final Locale locale) {
        return new TStringResource(name, locale);
    }

    /**
     * A null locale becomes the JVM default. If the bundle fails to load, the error is logged and
     * fBundle stays null. Every lookup then misses and returns null or the id.
     */
    public TStringResource(final String name, Locale locale) {
        try {
            if (locale == null) {
                locale = Locale.getDefault();
            }
            fLocale = locale;
            fBundle = ResourceBundle.getBundle(name, fLocale);
        } catch (final Exception e) {
            String msg = e.getLocalizedMessage();
            if (msg == null) {
                msg = e.toString();
            }
            TLog.LogError("Couldn't find string resources for '" + name + "': " + msg);
        }
    }

    /**
     * No bundle is loaded here, so every lookup on this instance, such as kNullStringResource,
     * misses.
     */
    private TStringResource() {
    }

    public String GetString(final String id) {
        return GetStringNoFormat(id);
    }

    /**
     * Get a set of strings that have key's of the form:
     * key_0, key_1, key_2, etc
     * At runtime, find all the matches to that pattern
     * return them in one big array of strings
     */
    public String[] GetStrings(final String key) {
        // Keys must run consecutively from _0. The first gap ends the scan: key_0, key_1, key_3
        // yields two strings. Each found key is looked up twice.
        final Vector vec = new Vector();
        int i = 0;
        while (null != GetNullStringNoFormat(key + "_" + i)) {
            vec.addElement(GetNullStringNoFormat(key + "_" + i));
            i++;
        }

        final String[] arr = new String[vec.size()];
        for (i = 0; i < vec.size(); i++) {
            arr[i] = (String) vec.elementAt(i);
        }

        return arr;
    }

    public String GetString(final String id, final Object param) {
        return GetString(id, new Object[] { param });
    }

    /**
     * Convert all throwable in the parameters to strings
     */
    public String GetStringTranslateExceptions(final String id, Object[] params) {
        if (params != null) {
            final Object[] translatedParams = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                final Object param = params[i];
                if (param instanceof Throwable) {
                    // Each Throwable is replaced by its translated text, using a fresh translation
                    // in this resource's locale.
                    translatedParams[i] = TExceptionTranslation.GetExceptionTranslation(fLocale).Translate((Throwable) param);
                } else {
                    translatedParams[i] = param;
                }
            }
            params = translatedParams;
        }

        return GetString(id, params);
    }

    public String GetString(final String id, final Object[] params) {
        String result = GetStringNoFormat(id);

        // This is a reference comparison: a miss returns the id object itself. For example, a
        // missing "Foo" with params {1, 2} gives "Foo - 1 - 2".
        if (result == id) {
            // Lookup failed, so concatenate id w/ params.
            for (int i = 0; params != null && i < params.length; i++) {
                result = result + " - " + params[i];
            }
        } else {
            // Found strings go through MessageFormat, so a single quote in the bundle starts a
            // quoted section and must be doubled to appear literally.
            result = MessageFormat.format(result, params);
        }

        return result;
    }

    /**
     * Returns localized string if found, null otherwise.
     */
    public String GetStringIfExists(final String id) {
        return GetNullStringNoFormat(id);
    }

    /**
     * Identical to GetString, but convenient if you are retrieving strings that never
     * need to be translated. Because such strings can be easily identified using a special
     * macro, they can be found, examined, and thrown out, if necessary.
     */
    public String GetStringX(final String id) {
        // No lookup is done; the id is returned unchanged.
        return id;
    }

    /**
     * Perform string substitution.
     */
    public String GetStringX(final String id, final String[] params) {
        // The id itself is the MessageFormat pattern; no bundle is consulted.
        return MessageFormat.format(id, params);
    }

    private String GetNullStringNoFormat(final String id) {
        if (fBundle == null) {
            return null;
        }

        try {
            return fBundle.getString(id);
        } catch (final Exception e) {
            String msg = e.getLocalizedMessage();
            if (msg == null) {
                msg = e.toString();
            }
            return null;
        }
    }

    /**
     * A miss returns the same id reference; GetString(id, params) relies on that identity.
     */
    private String GetStringNoFormat(final String id) {
        String str = GetNullStringNoFormat(id);
        if (str == null) {
            str = id;
        }
        return str;
    }

    // Special string resource that will only be used to generate null string resources.
    public static TStringResource kNullStringResource = new TStringResource();
}

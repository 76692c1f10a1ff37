/*
 * Finds the text for a resource event's message id in a string resource named after the package of
 * the event's source class. Each resource is created once per name and locale and kept in a static
 * map for later lookups.
 */
package com.melvaza.log;

import com.melvaza.cd.util.TStringResource;

import java.util.HashMap;
import java.util.Locale;

class TStringResourceLogMessageManager {

	private static HashMap fgStringResources = new HashMap();

	/**
	 * Name of the resource bundle.
	 */
	private static final String rbName = "logstrings";

	/**
	 * Captured once when the class loads; later changes to the default locale do not reach the
	 * one-argument getMessage.
	 */
	private static Locale fDefaultLocale = Locale.getDefault();

	public static String getMessage(TLogResourceEvent resourceEvent) {
		return getMessage(resourceEvent, fDefaultLocale);
	}

	public static String getMessage(TLogResourceEvent resourceEvent,
			Locale locale) {
		return GetStringResource(resourceEvent, locale).GetString(
				resourceEvent.getMessageId());
	}

	private static String DerivePackageName(String className) {
		int index = className.lastIndexOf('.');
		if (index == -1)
			return className;
		else
			return className.substring(0, index);
	}

	/**
	 * com.melvaza.log.TLogger gives com.melvaza.log.logstrings; a class with no package has no
	 * dot, so its package name equals the class name and plain logstrings is used.
	 */
	private static String DeriveResourceName(String className) {
		String packageName = DerivePackageName(className);
		String resourceName = null;
		if (packageName.equals(className))
			resourceName = rbName;
		else
			resourceName = new StringBuffer().append(packageName).append(".")
					.append(rbName).toString();

		return resourceName;
	}

	// Caches one string resource per resource name and locale
	private static TStringResource GetStringResource(TLogEvent logEvent,
			Locale locale) {

		String cn = logEvent.getSourceClass().getName();
		String resName = DeriveResourceName(cn);
		// The key joins resource name and locale, e.g. com.melvaza.log.logstrings_en_US, so each
		// locale gets its own cached resource.
		String hashName = new StringBuffer().append(resName).append("_")
				.append(locale.toString()).toString();

		TStringResource resource = (TStringResource) fgStringResources
				.get(hashName);

		if (resource == null) {
			resource = new TStringResource(resName, locale);
			fgStringResources.put(hashName, resource);
		}

		return resource;
	}
}

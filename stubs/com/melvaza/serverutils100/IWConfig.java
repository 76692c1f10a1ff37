/*
 * Stand-in for the TeamSite server utilities' IWConfig
 * (com.melvaza.serverutils100), the reader of the TeamSite host's iw.cfg,
 * which cannot be had. Reads the ini-style file named by the system property
 * "iw.cfg" ("[section]" lines, "key=value" lines, "#" comments); without it
 * every value is the default.
 */
package com.melvaza.serverutils100;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class IWConfig {

	private HashMap fValues = new HashMap();

	public static IWConfig getConfig() {
		IWConfig config = new IWConfig();
		String path = System.getProperty("iw.cfg");
		if (path != null) {
			try (BufferedReader in = new BufferedReader(new FileReader(path))) {
				String section = "";
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					line = line.trim();
					int eq = line.indexOf('=');
					if (line.startsWith("[") && line.endsWith("]"))
						section = line.substring(1, line.length() - 1).trim();
					else if (eq > 0 && !line.startsWith("#"))
						config.fValues.put(section + "/" + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			} catch (IOException e) {
			}
		}
		return config;
	}

	public int getInt(String section, String key, int defaultValue) {
		String value = (String) fValues.get(section + "/" + key);
		try {
			return (value == null) ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

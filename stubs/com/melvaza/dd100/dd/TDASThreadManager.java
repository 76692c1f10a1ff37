/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * Holds the DAS daemon settings.
 */
package com.melvaza.dd100.dd;

import java.util.Properties;

public class TDASThreadManager {

	public static Properties prop = new Properties();
}

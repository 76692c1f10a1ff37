/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * A DataDeploy configuration file: valid when it parses as XML with the
 * root data-deploy-configuration; its deployments are not read (none is
 * found).
 */
package com.melvaza.dd100.dd;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Dictionary;

public class TConfiguration {

	private boolean fValid;

	public TConfiguration(String cfgPath, Dictionary subs) throws FileNotFoundException {
		if (!new File(cfgPath).isFile())
			throw new FileNotFoundException(cfgPath);
		org.w3c.dom.Element root = TDbSchemaUtils.ReadElemFromFile(cfgPath);
		fValid = (root != null) && root.getTagName().equals("data-deploy-configuration");
	}

	public boolean IsValid() {
		return fValid;
	}

	public TDeploymentCfg GetDeployment(String name) {
		return null;
	}
}

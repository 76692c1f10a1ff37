/*
 * Stand-in for the licence library's License (com.melvaza.license), which
 * cannot be had. It refuses every licence: validate() always throws, no
 * property or expiration can be read, and isExpired() is always true.
 * No key, file or date makes it pass.
 */
package com.melvaza.license;

import java.io.File;
import java.util.Date;

public class License {

	private File fLicFile;
	private String fProduct;

	public License(File licFile, String product) throws LicenseException {
		fLicFile = licFile;
		fProduct = product;
		if (licFile == null || !licFile.isFile())
			throw new LicenseException(1, "License file not found: " + licFile);
	}

	public void validate() throws LicenseException {
		throw refused();
	}

	public String getProperty(String key) throws LicenseException {
		throw refused();
	}

	public Date getExpiration() throws LicenseException {
		throw refused();
	}

	public boolean isExpired() {
		return true;
	}

	private LicenseException refused() {
		return new LicenseException(1, "License " + fLicFile.getPath() + " for " + fProduct
			+ " not validated: licence library stand-in, no key can be validated");
	}
}

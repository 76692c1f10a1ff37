/*
 * Stand-in for the licence library's LicenseException (com.melvaza.license),
 * which cannot be had. getNumber() carries the reason read by LicCheck
 * (4 = product, 9 = hostname, 10 = domain mismatch).
 */
package com.melvaza.license;

public class LicenseException extends Exception {

	private int fNumber;

	public LicenseException(int number, String message) {
		super(message);
		fNumber = number;
	}

	public int getNumber() {
		return fNumber;
	}
}

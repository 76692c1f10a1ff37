package com.melvaza.deploy.util;

/**
 * Thrown when a licensed feature is used without a valid license.
 */
public class TInvalidLicenseException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the message passes through unchanged.
     */
    public TInvalidLicenseException(String msg) {
        super(msg);
    }
}

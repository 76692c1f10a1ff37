/*
 * Unchecked base exception carrying only a message; TODSecureException extends it.
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;

public class TODSecureRuntimeException extends RuntimeException implements Serializable {

    static final long serialVersionUID = 8457665916670903845L;

	public TODSecureRuntimeException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Systinet WASP web-service container (org.idoox.wasp),
 * which cannot be had.
 */
package org.idoox.wasp;

public class WaspInternalException extends RuntimeException {

	public WaspInternalException(String message) {
		super(message);
	}
}

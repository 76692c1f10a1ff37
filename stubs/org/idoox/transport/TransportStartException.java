/*
 * Stand-in for the Systinet WASP web-service container (org.idoox.transport),
 * which cannot be had. A server transport could not be started.
 */
package org.idoox.transport;

public class TransportStartException extends Exception {

	public TransportStartException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 */
package org.publicinterface.js;

public class SchedulerException extends Exception {

	public SchedulerException(String message) {
		super(message);
	}
}

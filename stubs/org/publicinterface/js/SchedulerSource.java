/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 */
package org.publicinterface.js;

import java.rmi.RemoteException;
import java.util.Date;

public interface SchedulerSource {

	Key wrapKey(Object keyObject) throws SchedulerException, RemoteException;

	Job makeJob() throws SchedulerException, RemoteException;

	/** Next date after date: "+<n>m|h|d|w" or the 7 fields "ms s m H dom mon dow". */
	Date applyTimeExpression(Date date, String expr, Object calendar) throws SchedulerException, RemoteException;
}

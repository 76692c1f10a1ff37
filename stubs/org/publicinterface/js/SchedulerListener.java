/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 */
package org.publicinterface.js;

import java.util.Date;

public interface SchedulerListener {

	void scheduledItemFired(Date fireDate, String jobId, Key key);

	void interrupt(String jobId, Key key) throws Exception;
}

/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 */
package org.publicinterface.js;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

public interface Scheduler {

	/** State names for getRangeByState(). */
	String ACTIVE = "ACTIVE";
	String PAUSED = "PAUSED";

	void setLogWriter(PrintWriter log) throws SchedulerException, RemoteException;

	void addListener(SchedulerListener listener) throws SchedulerException, RemoteException;

	void setSqlAccess(Connection conn, String tablePrefix, MetaKey metaKey, boolean isBundledHsql)
		throws SchedulerException, RemoteException;

	String schedule(Date first, Key key, String x, Object y) throws SchedulerException, RemoteException;

	String schedule(Date first, String timeExpr, Date endDate, Key key, String x, Object y)
		throws SchedulerException, RemoteException;

	String schedule(Date first, String timeExpr, int repeatCount, Key key, String x, Object y)
		throws SchedulerException, RemoteException;

	String schedule(Date first, String timeExpr, String endTimeExpr, Key key, String x, Object y)
		throws SchedulerException, RemoteException;

	void unschedule(String jobId) throws SchedulerException, RemoteException;

	void modify(String jobId, Job job) throws SchedulerException, RemoteException;

	void pause(String jobId) throws SchedulerException, RemoteException;

	void resume(String jobId) throws SchedulerException, RemoteException;

	ScheduledItem get(String jobId) throws SchedulerException, RemoteException;

	int size() throws SchedulerException, RemoteException;

	List getRange(int from, int to) throws SchedulerException, RemoteException;

	List getRangeByState(int from, int to, String state) throws SchedulerException, RemoteException;

	void setFireOutdatedJobs(boolean fire) throws SchedulerException, RemoteException;

	void start() throws SchedulerException, RemoteException;

	void stop() throws SchedulerException, RemoteException;

	void dispose() throws SchedulerException, RemoteException;
}

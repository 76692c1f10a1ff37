/*
 * Stand-in for the Flux job scheduler (org.publicinterface.js, Sims
 * Computing), which cannot be had: a small working scheduler, both the
 * Scheduler and the SchedulerSource. Jobs fire at their date on their own
 * thread and call every listener; repeating jobs advance by their time
 * expression until the end date or the repeat count runs out. With
 * setSqlAccess() the jobs are kept in the table <prefix>JOBS.
 */
package org.publicinterface.js;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

public class SimpleScheduler implements Scheduler, SchedulerSource, Runnable {

	private LinkedHashMap fItems = new LinkedHashMap();
	private List fListeners = new ArrayList();
	private PrintWriter fLog;
	private Connection fConn;
	private String fTable;
	private long fNextId = 1;
	private boolean fFireOutdated = true;
	private Thread fThread;

	public synchronized void setLogWriter(PrintWriter log) {
		fLog = log;
	}

	public synchronized void addListener(SchedulerListener listener) {
		fListeners.add(listener);
	}

	/** Keeps the jobs in the table <tablePrefix>JOBS of conn and loads those already there. */
	public synchronized void setSqlAccess(Connection conn, String tablePrefix, MetaKey metaKey, boolean isBundledHsql)
			throws SchedulerException {
		fConn = conn;
		fTable = tablePrefix + "JOBS";
		try {
			Statement st = conn.createStatement();
			try {
				st.executeUpdate("CREATE TABLE " + fTable + " (JOBID VARCHAR(64) PRIMARY KEY, JOBDATA VARCHAR(32000))");
			} catch (java.sql.SQLException alreadyThere) {
			}
			TreeMap loaded = new TreeMap();
			ResultSet rs = st.executeQuery("SELECT JOBID, JOBDATA FROM " + fTable);
			while (rs.next()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.getDecoder().decode(rs.getString(2))));
				ScheduledItem si = (ScheduledItem) in.readObject();
				loaded.put(Long.valueOf(si.fId), si);
			}
			st.close();
			for (Iterator it = loaded.values().iterator(); it.hasNext();) {
				ScheduledItem si = (ScheduledItem) it.next();
				fItems.put(si.fId, si);
				fNextId = Math.max(fNextId, Long.parseLong(si.fId) + 1);
			}
		} catch (Exception e) {
			throw new SchedulerException("Scheduler SQL store " + fTable + ": " + e);
		}
	}

	public String schedule(Date first, Key key, String x, Object y) throws SchedulerException {
		return add(first, null, null, -1, key);
	}

	public String schedule(Date first, String timeExpr, Date endDate, Key key, String x, Object y)
			throws SchedulerException {
		return add(first, timeExpr, endDate, -1, key);
	}

	public String schedule(Date first, String timeExpr, int repeatCount, Key key, String x, Object y)
			throws SchedulerException {
		return add(first, timeExpr, null, repeatCount, key);
	}

	public String schedule(Date first, String timeExpr, String endTimeExpr, Key key, String x, Object y)
			throws SchedulerException {
		Date start = (first == null) ? new Date() : first;
		return add(start, timeExpr, (endTimeExpr == null) ? null : applyTimeExpression(start, endTimeExpr, null),
			-1, key);
	}

	private synchronized String add(Date first, String timeExpr, Date endDate, int repeatCount, Key key)
			throws SchedulerException {
		if (timeExpr != null)
			applyTimeExpression(new Date(), timeExpr, null);
		ScheduledItem si = new ScheduledItem();
		si.fId = String.valueOf(fNextId++);
		si.fKey = new Key(key.getAttributes());
		si.fScheduleDate = (first == null) ? new Date() : first;
		si.fTimeExpression = timeExpr;
		si.fEndDate = endDate;
		si.fRepeatCount = repeatCount;
		fItems.put(si.fId, si);
		store(si);
		notifyAll();
		return si.fId;
	}

	public synchronized void unschedule(String jobId) throws SchedulerException {
		item(jobId);
		remove(jobId);
	}

	public synchronized void modify(String jobId, Job job) throws SchedulerException {
		ScheduledItem si = item(jobId);
		if (job.fTimeExpressionSet && job.fTimeExpression != null)
			applyTimeExpression(new Date(), job.fTimeExpression, null);
		if (job.fKey != null)
			si.fKey = new Key(job.fKey.getAttributes());
		if (job.fScheduleDate != null)
			si.fScheduleDate = job.fScheduleDate;
		if (job.fEndDateSet)
			si.fEndDate = job.fEndDate;
		if (job.fTimeExpressionSet)
			si.fTimeExpression = job.fTimeExpression;
		if (job.fRepeatCountSet)
			si.fRepeatCount = job.fRepeatCount;
		store(si);
		notifyAll();
	}

	public synchronized void pause(String jobId) throws SchedulerException {
		item(jobId).fPaused = true;
		store(item(jobId));
	}

	public synchronized void resume(String jobId) throws SchedulerException {
		item(jobId).fPaused = false;
		store(item(jobId));
		notifyAll();
	}

	public synchronized ScheduledItem get(String jobId) {
		ScheduledItem si = (ScheduledItem) fItems.get(jobId);
		return (si == null) ? null : copy(si);
	}

	public synchronized int size() {
		return fItems.size();
	}

	public synchronized List getRange(int from, int to) {
		return getRangeByState(from, to, null);
	}

	/** state: Scheduler.ACTIVE, Scheduler.PAUSED, or null for all. */
	public synchronized List getRangeByState(int from, int to, String state) {
		List all = new ArrayList();
		for (Iterator it = fItems.values().iterator(); it.hasNext();) {
			ScheduledItem si = (ScheduledItem) it.next();
			if (state == null || state.equals(si.fPaused ? PAUSED : ACTIVE))
				all.add(copy(si));
		}
		return new ArrayList(all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(to, from), all.size())));
	}

	public synchronized void setFireOutdatedJobs(boolean fire) {
		fFireOutdated = fire;
	}

	/** Starts firing; without setFireOutdatedJobs(true) jobs already due are advanced without firing. */
	public synchronized void start() {
		if (fThread != null)
			return;
		if (!fFireOutdated) {
			Date now = new Date();
			for (Iterator it = new ArrayList(fItems.values()).iterator(); it.hasNext();) {
				ScheduledItem si = (ScheduledItem) it.next();
				while (fItems.containsKey(si.fId) && si.fScheduleDate.before(now))
					advance(si);
			}
		}
		fThread = new Thread(this, "Scheduler");
		fThread.setDaemon(true);
		fThread.start();
	}

	public synchronized void stop() {
		fThread = null;
		notifyAll();
	}

	public void dispose() {
		stop();
	}

	public Key wrapKey(Object keyObject) throws SchedulerException {
		HashMap attrs = new HashMap();
		Field[] fields = keyObject.getClass().getFields();
		try {
			for (int i = 0; i < fields.length; i++) {
				if (Modifier.isStatic(fields[i].getModifiers()))
					continue;
				Object value = fields[i].get(keyObject);
				attrs.put(fields[i].getName().toUpperCase(), (value == null) ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new SchedulerException("Cannot wrap key " + keyObject + ": " + e);
		}
		return new Key(attrs);
	}

	public Job makeJob() {
		return new Job();
	}

	public Date applyTimeExpression(Date date, String expr, Object calendar) throws SchedulerException {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String e = expr.trim();
		String[] f = e.split("\\s+");
		try {
			if (e.startsWith("+")) {
				char unit = e.charAt(e.length() - 1);
				int n = Integer.parseInt(e.substring(1, e.length() - 1));
				int field = (unit == 'm') ? Calendar.MINUTE : (unit == 'h') ? Calendar.HOUR_OF_DAY
					: (unit == 'd') ? Calendar.DAY_OF_MONTH : (unit == 'w') ? Calendar.WEEK_OF_YEAR : -1;
				if (field < 0 || n <= 0)
					throw new NumberFormatException(e);
				c.add(field, n);
				return c.getTime();
			}
			if (f.length == 7)
				return nextMatch(c, f);
		} catch (NumberFormatException nfe) {
		}
		throw new SchedulerException("Invalid time expression: " + expr);
	}

	/** The first second after c matching "ms s m H dom mon(1-12) dow(1=Sunday)"; fields are * or lists n,n. */
	private static Date nextMatch(Calendar c, String[] f) throws SchedulerException {
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.SECOND, 1);
		for (int guard = 0; guard < 200000; guard++) {
			if (!matches(f[5], c.get(Calendar.MONTH) + 1)) {
				c.add(Calendar.MONTH, 1);
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!matches(f[4], c.get(Calendar.DAY_OF_MONTH)) || !matches(f[6], c.get(Calendar.DAY_OF_WEEK))) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!matches(f[3], c.get(Calendar.HOUR_OF_DAY))) {
				c.add(Calendar.HOUR_OF_DAY, 1);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
			} else if (!matches(f[2], c.get(Calendar.MINUTE))) {
				c.add(Calendar.MINUTE, 1);
				c.set(Calendar.SECOND, 0);
			} else if (!matches(f[1], c.get(Calendar.SECOND))) {
				c.add(Calendar.SECOND, 1);
			} else {
				c.set(Calendar.MILLISECOND, f[0].equals("*") ? 0 : Integer.parseInt(f[0]));
				return c.getTime();
			}
		}
		throw new SchedulerException("Time expression never fires: " + String.join(" ", f));
	}

	private static boolean matches(String field, int value) {
		if (field.equals("*"))
			return true;
		String[] values = field.split(",");
		for (int i = 0; i < values.length; i++)
			if (Integer.parseInt(values[i]) == value)
				return true;
		return false;
	}

	/** The firing loop: hands the due jobs to the listeners, each on its own thread. */
	public void run() {
		while (true) {
			List due = new ArrayList();
			synchronized (this) {
				if (fThread != Thread.currentThread())
					return;
				long now = System.currentTimeMillis();
				long next = Long.MAX_VALUE;
				for (Iterator it = new ArrayList(fItems.values()).iterator(); it.hasNext();) {
					ScheduledItem si = (ScheduledItem) it.next();
					if (si.fPaused)
						continue;
					if (si.fScheduleDate.getTime() <= now) {
						due.add(copy(si));
						advance(si);
					} else
						next = Math.min(next, si.fScheduleDate.getTime());
				}
				if (due.isEmpty()) {
					try {
						wait((next == Long.MAX_VALUE) ? 0 : next - now);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
			}
			for (Iterator it = due.iterator(); it.hasNext();)
				fire((ScheduledItem) it.next());
		}
	}

	private void fire(final ScheduledItem si) {
		final List listeners;
		synchronized (this) {
			listeners = new ArrayList(fListeners);
		}
		new Thread("Scheduler job " + si.fId) {
			public void run() {
				for (Iterator it = listeners.iterator(); it.hasNext();) {
					try {
						((SchedulerListener) it.next()).scheduledItemFired(si.fScheduleDate, si.fId, si.fKey);
					} catch (RuntimeException e) {
						log("Job " + si.fId + " listener failed: " + e);
					}
				}
			}
		}.start();
	}

	/** Moves si to its next firing, or removes it when it has none. */
	private void advance(ScheduledItem si) {
		Date next = nextDate(si);
		if (si.fRepeatCount > 0)
			si.fRepeatCount--;
		if (next == null || si.fRepeatCount == 0) {
			remove(si.fId);
			return;
		}
		si.fScheduleDate = next;
		try {
			store(si);
		} catch (SchedulerException e) {
			log(e.getMessage());
		}
	}

	/** The firing after si's schedule date, null if si fires no more after it. */
	private Date nextDate(ScheduledItem si) {
		if (si.fTimeExpression == null || si.fRepeatCount == 1)
			return null;
		try {
			Date next = applyTimeExpression(si.fScheduleDate, si.fTimeExpression, null);
			return (si.fEndDate != null && next.after(si.fEndDate)) ? null : next;
		} catch (SchedulerException e) {
			log("Job " + si.fId + ": " + e.getMessage());
			return null;
		}
	}

	private ScheduledItem copy(ScheduledItem si) {
		ScheduledItem c = new ScheduledItem();
		c.fId = si.fId;
		c.fKey = new Key(si.fKey.getAttributes());
		c.fScheduleDate = si.fScheduleDate;
		c.fEndDate = si.fEndDate;
		c.fTimeExpression = si.fTimeExpression;
		c.fRepeatCount = si.fRepeatCount;
		c.fPaused = si.fPaused;
		c.fNextDate = nextDate(si);
		return c;
	}

	private ScheduledItem item(String jobId) throws SchedulerException {
		ScheduledItem si = (ScheduledItem) fItems.get(jobId);
		if (si == null)
			throw new SchedulerException("No scheduled job " + jobId);
		return si;
	}

	private void remove(String jobId) {
		fItems.remove(jobId);
		if (fConn == null)
			return;
		try {
			PreparedStatement ps = fConn.prepareStatement("DELETE FROM " + fTable + " WHERE JOBID = ?");
			ps.setString(1, jobId);
			ps.executeUpdate();
			ps.close();
		} catch (java.sql.SQLException e) {
			log("Cannot remove job " + jobId + " from " + fTable + ": " + e);
		}
	}

	private void store(ScheduledItem si) throws SchedulerException {
		if (fConn == null)
			return;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(si);
			out.close();
			PreparedStatement ps = fConn.prepareStatement("DELETE FROM " + fTable + " WHERE JOBID = ?");
			ps.setString(1, si.fId);
			ps.executeUpdate();
			ps.close();
			ps = fConn.prepareStatement("INSERT INTO " + fTable + " (JOBID, JOBDATA) VALUES (?, ?)");
			ps.setString(1, si.fId);
			ps.setString(2, Base64.getEncoder().encodeToString(bytes.toByteArray()));
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			throw new SchedulerException("Cannot store job " + si.fId + " in " + fTable + ": " + e);
		}
	}

	private void log(String msg) {
		if (fLog != null) {
			fLog.println("Scheduler: " + msg);
			fLog.flush();
		}
	}
}

/*
 * Exposes the deployment server as a Java RMI service. bind creates or joins a registry and
 * publishes one instance, and unbind withdraws it; the static fields hold that registry, whether
 * bind created it, and the instance. Every remote method first passes checkUser, and checkDeploy
 * where a deployment is named. It then delegates to the engine's initiator or receiver, to
 * TDeploySvrSecure or to TArchiveManager, and turns their failures into the API's exception types.
 * Offers and subscriptions are plain files under the configuration directory, and subscription
 * schedules are driven through the same schedule methods that clients call.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.archive.TArchivalPolicy;
import com.melvaza.deploy.archive.TArchiveManager;
import com.melvaza.deploy.archive.TArPolicyParamException;
import com.melvaza.deploy.secure.TDeploySvrSecure;
import com.melvaza.deploy.secure.TODUserData501;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWArPolicyParamException;
import com.melvaza.deployapi.deploy.IWArchivalPolicy;
import com.melvaza.deployapi.deploy.IWArchivalRunSummary;
import com.melvaza.deployapi.deploy.IWArchiveException;
import com.melvaza.deployapi.deploy.IWDeployActionException;
import com.melvaza.deployapi.deploy.IWDeployListEntry;
import com.melvaza.deployapi.deploy.IWDeploySelectParm;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWDeployStartParm;
import com.melvaza.deployapi.deploy.IWODAPIServerVersion;
import com.melvaza.deployapi.deploy.IWODServerException;
import com.melvaza.deployapi.deploy.IWODSyndicationDefinitionException;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWScheduleActionException;
import com.melvaza.deployapi.deploy.IWScheduleDetail;
import com.melvaza.deployapi.deploy.IWScheduleListEntry;
import com.melvaza.deployapi.deploy.IWScheduleRecurrence;
import com.melvaza.deployapi.deploy.IWSecure;
import com.melvaza.deployapi.deploy.IWSecureException;
import com.melvaza.deployapi.deploy.IWStatusGeneral;
import com.melvaza.deployapi.deploy.IWUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.publicinterface.js.ScheduledItem;
import org.publicinterface.js.Scheduler;

/**
 * The remote deployment service (IWDeployService) of the OpenDeploy server: the server side of
 * the deployapi client API used by the command line tools. Each call checks the user and hands
 * the request to the engine (TDeploySvrEngine, its initiator and receiver), TDeploySvrSecure or
 * TArchiveManager. Offers and subscriptions are kept as files under conf/iwodoffer and
 * conf/iwodsubscr.
 */
public class TDeployServiceImpl extends UnicastRemoteObject implements IWDeployService {

	/**
	 * Name under which bind publishes the service and unbind removes it; clients must look up the
	 * same name.
	 */
	public static final String kServiceName = "IWDeployService";
	/**
	 * bind does not read this value; its port always comes from the argument.
	 */
	public static final int kDefaultPort = 1099;
	/**
	 * Returned by getODAPIServerVersion so a client can tell the API level of the server it
	 * reached.
	 */
	public static final int kAPISvrVersion = 150;
	/**
	 * Side label put into list entries for deployments this server initiates; the next constant
	 * labels sessions it receives.
	 */
	public static final String kSENDING = "SENDING";
	public static final String kRECEIVING = "RECEIVING";

	/**
	 * Registry the service was last bound in; null before bind and after unbind.
	 */
	private static Registry fgRegistry = null;
	/**
	 * True only when bind created the registry itself, so unbind unexports a registry it made and
	 * leaves one it merely found running.
	 */
	private static boolean fgOwnRegistry = false;
	/**
	 * The exported instance; a later bind replaces it in the registry.
	 */
	private static TDeployServiceImpl fgService = null;

	/**
	 * Run by stopServer on its own thread; when null, stopServer stops the engine instead.
	 */
	private Runnable fStopAction;

	/**
	 * The UnicastRemoteObject constructor exports the object on an anonymous port, so it can take
	 * calls as soon as bind publishes it.
	 */
	public TDeployServiceImpl(Runnable stopAction) throws RemoteException {
		super();
		fStopAction = stopAction;
	}

	/**
	 * Create (or reuse) the RMI registry of this machine on port and bind the service in it
	 * as IWDeployService.
	 *
	 * @param port registry port (1099 is the clients' default)
	 * @param stopAction what stopServer runs (the server shutdown); null only stops the engine
	 */
	public static synchronized TDeployServiceImpl bind(int port, Runnable stopAction) throws RemoteException {
		// createRegistry throws ExportException when the port is already in use, for example by a
		// running registry; the catch then attaches to the registry on that port.
		try {
			fgRegistry = LocateRegistry.createRegistry(port);
			fgOwnRegistry = true;
		} catch (ExportException e) {
			fgRegistry = LocateRegistry.getRegistry(port);
			fgOwnRegistry = false;
		}
		// A new exported instance each time; rebind replaces whatever is bound under kServiceName,
		// including the instance from an earlier bind.
		fgService = new TDeployServiceImpl(stopAction);
		fgRegistry.rebind(kServiceName, fgService);
		TDeploySvrEngine.logln("Deployment service " + kServiceName + " bound in the RMI registry on port " + port);
		return fgService;
	}

	/** Unbind and unexport the service (and the registry if bind created it). */
	public static synchronized void unbind() {
		// Unbinding and unexporting sit in separate try blocks, so a failed unbind, such as when
		// nothing is bound, still lets the objects be unexported.
		try {
			if (fgRegistry != null) {
				fgRegistry.unbind(kServiceName);
			}
		} catch (Exception e) {
			TDeploySvrEngine.logln("Unbinding " + kServiceName + " failed: " + e.getMessage());
		}
		try {
			if (fgService != null) {
				// With force true the object is unexported even while remote calls are in
				// progress.
				UnicastRemoteObject.unexportObject(fgService, true);
			}
			// Only a registry that bind created is unexported; one that was found running stays up
			// for its other bindings.
			if (fgOwnRegistry && fgRegistry != null) {
				UnicastRemoteObject.unexportObject(fgRegistry, true);
			}
		} catch (Exception e) {
			TDeploySvrEngine.logln("Unexporting " + kServiceName + " failed: " + e.getMessage());
		}
		// Clearing the statics lets a later bind start fresh and makes a second unbind do nothing.
		fgService = null;
		fgRegistry = null;
		fgOwnRegistry = false;
	}

	// ---------------------------------------------------------------- users

	private static boolean isAdmin(IWUser user) {
		// Compares only the role the client claims; checkUser confirms that claim against
		// TDeploySvrSecure only when the policy is enforced.
		return IWSecure.OD_ADMIN.equals(user.getUserRole());
	}

	/** The role policy is enforced when the user asks for it, and always for a client off the server host. */
	private boolean isEnforced(IWUser user) {
		// A client that asks for enforcement gets it, wherever it connects from.
		if (user.getEnforcePolicy()) {
			return true;
		}
		try {
			// checkLocalClient throws for a client that is not on this host, and that throw is
			// read as "enforce". Local clients, and calls made inside the server where there is no
			// client host, run unenforced unless they ask.
			checkLocalClient();
			return false;
		} catch (IWRequestDeniedException e) {
			return true;
		}
	}

	/** Deny unless the user is known in its role (when the policy is enforced) and, if adminOnly, an od-admin. */
	private void checkUser(IWUser user, boolean adminOnly) {
		// A null user is refused before any of its getters are called.
		if (user == null) {
			throw new IWRequestDeniedException("No user given");
		}
		// Under enforcement the claimed role must be confirmed by the security component; while
		// that component is not started (instance is null) every enforced request is denied.
		if (isEnforced(user)) {
			TDeploySvrSecure s = TDeploySvrSecure.instance();
			if (s == null || !s.isUserNameInRole(user.getUserName(), user.getUserRole())) {
				throw new IWRequestDeniedException("User " + user.getUserName() + " is not in role " + user.getUserRole());
			}
		}
		// The admin test runs whether or not the policy is enforced and uses the claimed role.
		if (adminOnly && !isAdmin(user)) {
			throw new IWRequestDeniedException("User " + user.getUserName() + " is not in role " + IWSecure.OD_ADMIN);
		}
	}

	/** An enforced od-user may only act on the deployments allowed to it. */
	private void checkDeploy(IWUser user, String deployName) {
		// checkUser has already denied an enforced request when the security instance is missing,
		// so on the enforced path below instance() is not null.
		checkUser(user, false);
		// Admins and unenforced users skip the per-deployment check; only an enforced non-admin
		// needs deployName among its SEND deployments.
		if (isEnforced(user) && !isAdmin(user)
				&& !TDeploySvrSecure.instance().isDeployAllowForUser(user.getUserName(), IWSecure.OD_USER, deployName, TODUserData501.SEND)) {
			throw new IWRequestDeniedException("User " + user.getUserName() + " is not allowed deployment " + deployName);
		}
	}

	/** Role and user management only from this machine. */
	private void checkLocalClient() {
		try {
			// getClientHost throws ServerNotActiveException outside a remote call. A client
			// address counts as local when it is loopback or belongs to one of this machine's
			// network interfaces.
			InetAddress a = InetAddress.getByName(getClientHost());
			if (!a.isLoopbackAddress() && NetworkInterface.getByInetAddress(a) == null) {
				throw new IWRequestDeniedException("Authorization requests are only accepted from the server host");
			}
		} catch (ServerNotActiveException e) {
			// called in the server itself
		} catch (IOException e) {
			// A client host that cannot be resolved or checked is denied rather than taken as
			// local.
			throw new IWRequestDeniedException("Cannot check client host: " + e.getMessage());
		}
	}

	/**
	 * Wraps the engine lookup so that callers get the API's IWODServerException, tagged
	 * GET_ENGINE, instead of the engine's exception.
	 */
	private static TDeploySvrEngine engine() {
		try {
			return TDeploySvrEngine.instance();
		} catch (TAgentException ae) {
			throw new IWODServerException("GET_ENGINE", ae.getMessage());
		}
	}

	/**
	 * Returns the sending side of the engine. A server that only receives has none, and the
	 * request then fails with RECEIVER_ONLY_SERVER under the caller's action name.
	 */
	private static TMacroDeployInitiator initiator(String action) {
		TMacroDeployInitiator i = engine().getInitiator();
		if (i == null) {
			throw new IWODServerException(action, "RECEIVER_ONLY_SERVER");
		}
		return i;
	}

	// ---------------------------------------------------------------- server

	public boolean isReceiverOnly(IWUser user) throws RemoteException {
		checkUser(user, false);
		// The same test that initiator() uses to reject sending requests, so a client can ask
		// before it tries one.
		return engine().getInitiator() == null;
	}

	public void stopServer(IWUser user) throws RemoteException {
		// Stopping requires an od-admin.
		checkUser(user, true);
		TDeploySvrEngine.logln("Received request to stop the server");
		// stop on another thread so that the reply of this call goes out
		Thread t = new Thread("OpenDeploy stop") {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				if (fStopAction != null) {
					fStopAction.run();
				} else {
					engine().stop();
				}
			}
		};
		t.start();
	}

	public void reloadServerConfig(IWUser user) throws RemoteException {
		checkUser(user, true);
		try {
			// Rereads the configuration from the engine's static configuration references; a
			// failure comes back as RELOAD_CONFIG with the message and details joined.
			engine().refreshSvrCfg(TDeploySvrEngine.fgEngineCfg, TDeploySvrEngine.fgNodesCfg);
		} catch (TAgentException ae) {
			throw new IWODServerException("RELOAD_CONFIG", ae.getMessage() + " " + ae.getDetails());
		}
	}

	public void clearPathRegistry(IWUser user, String pattern) throws RemoteException {
		checkUser(user, true);
		// The pattern goes to the engine unchanged; clearing is admin-only, while listing is open
		// to any checked user.
		engine().clearPathRegistry(pattern);
	}

	public String listPathRegistry(IWUser user) throws RemoteException {
		checkUser(user, false);
		String s = engine().listPathRegistry();
		// An empty string stands in for null, so the client always receives a String.
		return (s == null) ? "" : s;
	}

	public IWODAPIServerVersion getODAPIServerVersion(IWUser user) throws RemoteException {
		// No user check is made here, so any caller gets the version.
		return new IWODAPIServerVersion(kAPISvrVersion);
	}

	// ---------------------------------------------------------------- deployments

	private static IWDeployListEntry toEntry(TMacroDeploy md, String side) {
		// Listing entries carry the session's name, id, side label, uuid and external task ID.
		return new IWDeployListEntry(md.getName(), md.getId(), side, md.getUuid(), md.getExternalTaskID());
	}

	private static void addSessions(Vector out, Vector sessions, String side, IWUser user, IWDeploySelectParm parm) {
		if (sessions == null) {
			return;
		}
		// Worked example: 3 days gives since = now − 3 × 86400000 = now − 259200000 ms. A value of
		// 0 or less sets since to 0, which turns the age filter off. The L suffix keeps the
		// product in long arithmetic.
		long since = (parm.getDays() > 0) ? System.currentTimeMillis() - parm.getDays() * 86400000L : 0;
		for (int i = 0; i < sessions.size(); i++) {
			TMacroDeploy md = (TMacroDeploy) sessions.get(i);
			// Unless all users' jobs are requested, only sessions whose OWNER attribute equals the
			// caller's name pass; a session without OWNER never matches.
			if (!parm.getAllUserJobs() && !user.getUserName().equals(md.getAttrs().get("OWNER"))) {
				continue;
			}
			// A session with no end time is never dropped by age.
			if (since > 0 && md.getEndTime() != null && md.getEndTime().getTime() < since) {
				continue;
			}
			out.add(toEntry(md, side));
		}
	}

	public Vector getUserDeployList(IWUser user, IWDeploySelectParm parm) throws RemoteException {
		checkUser(user, false);
		Vector out = new Vector();
		TDeploySvrEngine e = engine();
		TMacroDeployInitiator i = e.getInitiator();
		TMacroDeployReceiver r = e.getReceiver();
		// Archived selection lists completed sessions of both sides, otherwise the running ones; a
		// side the server lacks contributes nothing.
		if (parm.getArchivedJobsOnly()) {
			if (i != null) addSessions(out, i.getCompletedSessions(), kSENDING, user, parm);
			if (r != null) addSessions(out, r.getCompletedSessions(), kRECEIVING, user, parm);
		} else {
			if (i != null) addSessions(out, i.getActiveDeployments(), kSENDING, user, parm);
			if (r != null) addSessions(out, r.getActiveSessions(), kRECEIVING, user, parm);
		}
		return out;
	}

	public IWStatusGeneral startDeploy(IWUser user, IWDeployStartParm p) throws RemoteException {
		String dep = p.getDeployName();
		// checkDeploy covers the user, the role and the per-deployment permission before anything
		// starts.
		checkDeploy(user, dep);
		// The key holds the deployment, the caller as owner, an empty description, the
		// substitution pairs as a properties string and the instance name.
		IWSchKey k = new IWSchKey(dep, user.getUserName(), "", true,
				TOdUtil.vecToPropertiesString(p.getSubsKeyValue()), p.getInstName(), null, null);
		// Run parameters travel as strings; the booleans are turned into text by concatenation
		// with "".
		k.setRunParm(p.getLogLevel(), "" + p.getVerify(), "" + p.getSynch(), "" + p.getSynchronous());
		// extData hands the external task ID and the API deployment name to the initiator with the
		// key.
		HashMap extData = new HashMap();
		extData.put("EXTERNALTASKID", p.getExtTaskID());
		extData.put("DEPLOYNAMEAPI", dep);
		TMacroDeploy md;
		try {
			md = initiator("START_DEPLOY").startDeployment(k, extData);
		} catch (TAgentException ae) {
			throw new IWAgentException("START_DEPLOY", ae.getMessage(), dep, ae.getDetails());
		}
		String status;
		// The status is read from the phase right after startDeployment returns. Example: TASKDONE
		// with failed items gives S_COMPLETED_WITH_ERROR; a phase that is neither done nor failed,
		// with no completed stop, gives S_RUNNING.
		int phase = md.currentPhase();
		if (phase == TPhasedTask.TASKDONE) {
			status = (md.hasFailedItems() || md.isNonTxWithFailedItems()) ? "S_COMPLETED_WITH_ERROR" : "S_COMPLETED";
		} else if (phase == TPhasedTask.TASKFAILED) {
			status = "S_FAILED";
		} else if (md.checkStopDeploymentDone()) {
			status = "S_CANCELLED";
		} else {
			status = "S_RUNNING";
		}
		return new IWStatusGeneral(toEntry(md, kSENDING), status, md.getStartDate(), md.getMsgFromEngine(), null);
	}

	public IWStatusGeneral stopDeployByName(IWUser user, String deployName, String comment) throws RemoteException {
		checkDeploy(user, deployName);
		// stopDeployment yields null when no deployment of that name is running, which is reported
		// as DEPLOYMENT_NOT_RUNNING.
		TMacroDeploy md = initiator("CANCEL_DEPLOY").stopDeployment(deployName, comment);
		if (md == null) {
			throw new IWDeployActionException("CANCEL_DEPLOY", "DEPLOYMENT_NOT_RUNNING", deployName,
					"Deployment " + deployName + " is not running.");
		}
		// The status stays S_RUNNING because the stop is only requested. The reply tells whether
		// the request came after the deployment's stop point (CANCEL_DENIED_TOO_LATE) or is still
		// pending.
		String reply = md.checkPassedStopDeployment() ? "CANCEL_DENIED_TOO_LATE" : "CANCEL_PENDING";
		return new IWStatusGeneral(toEntry(md, kSENDING), "S_RUNNING", md.getStartDate(), md.getMsgFromEngine(), reply);
	}

	public Vector getEntriesForUser(IWUser user, String configName, String allowed, String listType,
			String traverse, String relPath) throws RemoteException {
		checkUser(user, false);
		Vector out = new Vector();
		String[] names = TConfLister.getOdConfList(listType, traverse, relPath);
		// A null listing gives an empty Vector.
		if (names == null) {
			return out;
		}
		// Entries are filtered only when the caller asks for allowed ones and is an enforced
		// non-admin.
		boolean filter = TConfLister.kAllowed.equals(allowed) && isEnforced(user) && !isAdmin(user);
		for (int n = 0; n < names.length; n++) {
			String name = names[n];
			// The file suffix is stripped so that the name matches deployment names in the
			// permission store and is returned without the suffix.
			if (name.endsWith(TConfLister.kFileSuffix)) {
				name = name.substring(0, name.length() - TConfLister.kFileSuffix.length());
			}
			if (filter && !TDeploySvrSecure.instance().isDeployAllowForUser(user.getUserName(), IWSecure.OD_USER, name, TODUserData501.SEND)) {
				continue;
			}
			out.add(new IWDeployListEntry(name, null, null, null, null));
		}
		return out;
	}

	// ---------------------------------------------------------------- schedules

	private static String str(Object o) {
		// Keeps null as null rather than turning it into the text "null".
		return (o == null) ? null : o.toString();
	}

	private static int num(Object o) {
		try {
			// Surrounding spaces are trimmed, so " 15 " gives 15; null, blank or non-numeric
			// values give 0 through the catch.
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public IWScheduleDetail addSchedule(IWUser user, IWScheduleDetail d) throws RemoteException {
		// Only the deployment name is read from the entry; the job ID comes from the scheduler.
		String dep = d.getSchedEntry().getDeployName();
		checkDeploy(user, dep);
		TMacroDeployInitiator i = initiator("ADD_SCHEDULE");
		Vector kv = d.getKeyValuePairs();
		IWSchKey k = new IWSchKey(dep, user.getUserName(), d.getDesc(), true,
				TOdUtil.vecToPropertiesString(kv), d.getInstName(), null, null);
		IWScheduleRecurrence rec = d.getRepeatInfo();
		// A missing recurrence means a one-off schedule.
		String recurType = (rec == null) ? IWSchKey.NO_RECUR : rec.getRecurType();
		String expr = null;
		// Each supported type becomes a repeat expression of interval and unit; for example,
		// N_HOURS with interval 6 gives "+6h". N_WEEKS_ON_DAY keeps only its week interval. Any
		// type other than these and NO_RECUR, such as years or days of month, is refused with
		// UNSUPPORTED_RECURRENCE.
		if (IWScheduleRecurrence.N_MINUTES.equals(recurType)) {
			expr = "+" + rec.getMinuteInterval() + "m";
		} else if (IWScheduleRecurrence.N_HOURS.equals(recurType)) {
			expr = "+" + rec.getHourInterval() + "h";
		} else if (IWScheduleRecurrence.N_DAYS.equals(recurType)) {
			expr = "+" + rec.getDayInterval() + "d";
		} else if (IWScheduleRecurrence.N_WEEKS_ON_DAY.equals(recurType)) {
			expr = "+" + rec.getWeekInterval() + "w";
		} else if (!IWSchKey.NO_RECUR.equals(recurType)) {
			throw new IWScheduleActionException("ADD_SCHEDULE", "UNSUPPORTED_RECURRENCE", dep, recurType);
		}
		Date start = d.getStartTime();
		// An end time is kept only for repeating schedules; a one-off schedule drops it.
		Date end = (expr == null) ? null : d.getEndTime();
		// All four interval fields are stored whatever the type, with 0 when there is no
		// recurrence; toDetail later reads back only the field that matches the stored type.
		k.setSchParm(str(start), str(end), "" + (expr != null),
				"" + ((rec == null) ? 0 : rec.getMinuteInterval()), "" + ((rec == null) ? 0 : rec.getHourInterval()),
				"" + ((rec == null) ? 0 : rec.getDayInterval()), "" + ((rec == null) ? 0 : rec.getWeekInterval()),
				null, null, "0", recurType);
		String jobId;
		try {
			// A repeating schedule passes the external task ID in extData. A one-off schedule
			// records it afterwards with addSchedToSchedExtDB, keyed by the new job ID.
			if (expr != null) {
				HashMap extData = new HashMap();
				extData.put("EXTERNALTASKID", d.getExternalTaskID());
				jobId = i.scheduleDeployment(k, start, expr, end, kv, extData);
			} else {
				jobId = i.scheduleDeployment(k, start, kv);
				if (d.getExternalTaskID() != null) {
					i.addSchedToSchedExtDB(jobId, kv, d.getExternalTaskID());
				}
			}
			// An inactive schedule is first created and then paused, because pausing needs the job
			// ID.
			if (!d.getIsActive()) {
				i.pauseScheduledDeployment(jobId);
			}
		} catch (TAgentException ae) {
			throw new IWScheduleActionException("ADD_SCHEDULE", ae.getMessage(), dep, ae.getDetails());
		}
		// Reading back through getASchedule gives the client the stored form, including the active
		// state.
		return getASchedule(user, new IWScheduleListEntry(dep, jobId));
	}

	/** The scheduled deployments the user may see (od-user: only its own). */
	private List scheduledJobs(IWUser user) {
		List jobs;
		try {
			// Admins see every job; everyone else sees only jobs whose owner field equals their
			// name, whether or not the policy is enforced.
			jobs = initiator("GET_SCHEDULES").getScheduledDeployments();
		} catch (TAgentException ae) {
			throw new IWScheduleActionException("GET_SCHEDULES", ae.getMessage(), null, ae.getDetails());
		}
		Vector out = new Vector();
		// A null job list yields an empty Vector.
		if (jobs == null) {
			return out;
		}
		for (Iterator it = jobs.iterator(); it.hasNext();) {
			ScheduledItem job = (ScheduledItem) it.next();
			if (isAdmin(user) || user.getUserName().equals(job.getKey().getAttributes().get(IWSchKeyFields.FIELD_OWNER))) {
				out.add(job);
			}
		}
		return out;
	}

	private IWScheduleDetail toDetail(TMacroDeployInitiator i, ScheduledItem job) {
		Map a = job.getKey().getAttributes();
		IWScheduleRecurrence rec = null;
		String recurType = str(a.get(IWSchKeyFields.FIELD_RECURSET));
		// A recurrence is rebuilt only when the scheduler marks the job repeating and the stored
		// type is not NO_RECUR; otherwise rec stays null.
		if (job.isRepeating() && recurType != null && !IWSchKey.NO_RECUR.equals(recurType)) {
			rec = new IWScheduleRecurrence();
			if (IWScheduleRecurrence.N_MINUTES.equals(recurType)) {
				rec.setMinuteInterval(num(a.get(IWSchKeyFields.FIELD_MINUTEINV)));
			} else if (IWScheduleRecurrence.N_HOURS.equals(recurType)) {
				rec.setHourInterval(num(a.get(IWSchKeyFields.FIELD_HOURINV)));
			} else if (IWScheduleRecurrence.N_DAYS.equals(recurType)) {
				rec.setDayInterval(num(a.get(IWSchKeyFields.FIELD_DAYINV)));
			} else if (IWScheduleRecurrence.N_WEEKS_ON_DAY.equals(recurType)) {
				rec.setWeekInterval(num(a.get(IWSchKeyFields.FIELD_WEEKINV)));
				rec.setWeekDay(str(a.get(IWSchKeyFields.FIELD_WEEKDAY)));
			} else if (IWScheduleRecurrence.N_YEARS.equals(recurType)) {
				rec.setYearInterval(num(a.get(IWSchKeyFields.FIELD_YEARINV)));
			} else if (IWScheduleRecurrence.DAYS_OF_MONTH.equals(recurType)) {
				Vector days = new Vector();
				// Example: "1, 15 ,28" splits into 1, 15 and 28. A leading separator produces an
				// empty first piece, which the length check drops.
				String[] mds = String.valueOf(a.get(IWSchKeyFields.FIELD_MONTHDAYS)).split("[ ,]+");
				for (int n = 0; n < mds.length; n++) {
					if (mds[n].length() > 0) days.add(mds[n]);
				}
				rec.setMonthDays(days);
			}
		}
		Vector kv = new Vector();
		// The key-value pairs come from the schedule extension store, not from the key; with no
		// record there, an empty Vector is returned.
		TSchedExtDBData ext = i.getSchedExtDBMgr().getSchedForJobID(job.getId());
		if (ext != null && ext.getKeyValuePairs() != null) {
			kv = ext.getKeyValuePairs();
		}
		boolean active = true;
		// A job counts as active unless its ID appears in the scheduler's paused list.
		List paused = i.getScheduledDeploymentsByState(Scheduler.PAUSED);
		if (paused != null) {
			for (Iterator it = paused.iterator(); it.hasNext();) {
				if (job.getId().equals(((ScheduledItem) it.next()).getId())) {
					active = false;
				}
			}
		}
		// An empty external task ID is reported as null.
		String ext1 = str(a.get("EXTERNALTASKID"));
		return new IWScheduleDetail(new IWScheduleListEntry(str(a.get(IWSchKeyFields.FIELD_DEPLOYNAME)), job.getId()),
				job.getScheduleDate(), job.getEndDate(), str(a.get(IWSchKeyFields.FIELD_DESC)), active, rec, kv,
				str(a.get(IWSchKeyFields.FIELD_DEPLOYSUFFIX)), "".equals(ext1) ? null : ext1);
	}

	public Vector getUserScheduleList(IWUser user) throws RemoteException {
		checkUser(user, false);
		Vector out = new Vector();
		for (Iterator it = scheduledJobs(user).iterator(); it.hasNext();) {
			ScheduledItem job = (ScheduledItem) it.next();
			// Only light entries are built here; the full detail comes from getASchedule.
			out.add(new IWScheduleListEntry(str(job.getKey().getAttributes().get(IWSchKeyFields.FIELD_DEPLOYNAME)), job.getId()));
		}
		return out;
	}

	public IWScheduleDetail getASchedule(IWUser user, IWScheduleListEntry entry) throws RemoteException {
		checkUser(user, false);
		TMacroDeployInitiator i = initiator("GET_SCHEDULE");
		try {
			ScheduledItem job = i.getScheduledDeployment(entry.getJobID());
			// A missing job and one owned by someone else both produce SCHEDULE_NOT_FOUND, so a
			// non-admin cannot tell them apart.
			if (job == null || !(isAdmin(user) || user.getUserName().equals(job.getKey().getAttributes().get(IWSchKeyFields.FIELD_OWNER)))) {
				throw new IWScheduleActionException("GET_SCHEDULE", "SCHEDULE_NOT_FOUND", entry.getJobID(), null);
			}
			return toDetail(i, job);
		} catch (TAgentException ae) {
			throw new IWScheduleActionException("GET_SCHEDULE", ae.getMessage(), entry.getJobID(), ae.getDetails());
		}
	}

	public Vector getSchedulesByDeploy(IWUser user, String deployName) throws RemoteException {
		checkUser(user, false);
		TMacroDeployInitiator i = initiator("GET_SCHEDULES");
		Vector out = new Vector();
		for (Iterator it = scheduledJobs(user).iterator(); it.hasNext();) {
			ScheduledItem job = (ScheduledItem) it.next();
			// A null deployName matches every visible job, which is how getAllSchedules gets
			// everything.
			if (deployName == null || deployName.equals(job.getKey().getAttributes().get(IWSchKeyFields.FIELD_DEPLOYNAME))) {
				out.add(toDetail(i, job));
			}
		}
		return out;
	}

	public Vector getAllSchedules(IWUser user) throws RemoteException {
		return getSchedulesByDeploy(user, null);
	}

	/** action: 0 delete, 1 activate, 2 deactivate */
	private String changeSchedule(IWUser user, IWScheduleListEntry entry, int action) throws RemoteException {
		checkUser(user, false);
		// The result is discarded; the call is made for its checks, so a missing schedule or one
		// the caller may not see is refused before any change.
		getASchedule(user, entry);
		TMacroDeployInitiator i = initiator("UPDATE_SCHEDULE");
		String id = entry.getJobID();
		try {
			// Any action other than 0 or 1 pauses the schedule.
			if (action == 0) {
				i.unscheduleDeployment(id);
			} else if (action == 1) {
				i.resumeScheduledDeployment(id);
			} else {
				i.pauseScheduledDeployment(id);
			}
		} catch (TAgentException ae) {
			throw new IWScheduleActionException("UPDATE_SCHEDULE", ae.getMessage(), id, ae.getDetails());
		}
		return id;
	}

	public String deleteSchedule(IWUser user, IWScheduleListEntry entry) throws RemoteException {
		return changeSchedule(user, entry, 0);
	}

	public String activateSchedule(IWUser user, IWScheduleListEntry entry) throws RemoteException {
		return changeSchedule(user, entry, 1);
	}

	public String deactivateSchedule(IWUser user, IWScheduleListEntry entry) throws RemoteException {
		return changeSchedule(user, entry, 2);
	}

	// ---------------------------------------------------------------- offers and subscriptions

	private static File confFile(String dir, String name, String suffix) {
		// Stripping the suffix makes "a" and "a" plus the suffix name the same file: install home,
		// conf directory, dir, then name plus the given suffix.
		if (name.endsWith(TConfLister.kFileSuffix)) {
			name = name.substring(0, name.length() - TConfLister.kFileSuffix.length());
		}
		return new File(TDeploySvrEngine.getOdInstHome() + File.separator + TConfLister.kConfDir
				+ File.separator + dir, name + suffix);
	}

	private static String readFile(String action, File f) {
		// Only a regular file is read; anything else is reported as FILE_NOT_EXISTS with its path.
		if (!f.isFile()) {
			throw new IWODSyndicationDefinitionException(action, "FILE_NOT_EXISTS", f.getName(), f.getPath());
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IWODSyndicationDefinitionException(action, "FILE_READ_FAILED", f.getName(), e.getMessage());
		}
	}

	private static void writeFile(String action, File f, String content) {
		try {
			// mkdirs creates a missing conf subdirectory; Files.write then creates the file or
			// truncates and overwrites an existing one.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IWODSyndicationDefinitionException(action, "FILE_WRITE_FAILED", f.getName(), e.getMessage());
		}
	}

	private static void deleteFile(String action, File f) {
		// Deleting a file that does not exist is reported instead of passing silently.
		if (!f.isFile()) {
			throw new IWODSyndicationDefinitionException(action, "FILE_NOT_EXISTS", f.getName(), f.getPath());
		}
		f.delete();
	}

	public void createOffer(IWUser user, String offerName, String offerXml) throws RemoteException {
		// Offers are written and deleted only by an od-admin and can be read by any checked user.
		checkUser(user, true);
		writeFile("CREATE_OFFER", confFile(TConfLister.kOfferDir, offerName, TConfLister.kFileSuffix), offerXml);
	}

	public void deleteOffer(IWUser user, String offerName) throws RemoteException {
		checkUser(user, true);
		deleteFile("DELETE_OFFER", confFile(TConfLister.kOfferDir, offerName, TConfLister.kFileSuffix));
	}

	public String getOffer(IWUser user, String offerName) throws RemoteException {
		checkUser(user, false);
		return readFile("GET_OFFER", confFile(TConfLister.kOfferDir, offerName, TConfLister.kFileSuffix));
	}

	/** A subscription is the deployment iwodsubscr/name; the offer it came from is kept in name.offer. */
	public void createSubscription(IWUser user, String offerName, String subName, String subXml) throws RemoteException {
		checkUser(user, true);
		// The offer's content is discarded; reading it only proves the offer exists before the
		// subscription files are written.
		readFile("CREATE_SUBSCRIPTION", confFile(TConfLister.kOfferDir, offerName, TConfLister.kFileSuffix));
		writeFile("CREATE_SUBSCRIPTION", confFile(TConfLister.kSubscrDir, subName, TConfLister.kFileSuffix), subXml);
		// The .offer file holds only the offer name, which getSubscriptionsFromOffer compares.
		writeFile("CREATE_SUBSCRIPTION", confFile(TConfLister.kSubscrDir, subName, ".offer"), offerName);
	}

	private static String subDeployName(String subName) {
		// The subscription's deployment name is its conf subdirectory plus the name, which is the
		// deployment name stored in its schedules.
		return TConfLister.kSubscrDir + File.separator + subName;
	}

	public void deleteSubscription(IWUser user, String subName) throws RemoteException {
		checkUser(user, true);
		File f = confFile(TConfLister.kSubscrDir, subName, TConfLister.kFileSuffix);
		// The existence check comes first, so a missing subscription fails before any schedule is
		// touched.
		readFile("DELETE_SUBSCRIPTION", f);
		// Schedules are removed before the files that define them.
		changeSubscriptionSchedules(user, subName, 0);
		f.delete();
		confFile(TConfLister.kSubscrDir, subName, ".offer").delete();
	}

	public String getSubscription(IWUser user, String subName) throws RemoteException {
		checkUser(user, false);
		return readFile("GET_SUBSCRIPTION", confFile(TConfLister.kSubscrDir, subName, TConfLister.kFileSuffix));
	}

	public Vector getSubscriptionsFromOffer(IWUser user, String offerName) throws RemoteException {
		checkUser(user, false);
		Vector out = new Vector();
		// The name "x" only builds a path whose parent is the subscription directory; listFiles
		// returns null when that directory is missing, which the loop guard handles.
		File[] links = confFile(TConfLister.kSubscrDir, "x", "").getParentFile().listFiles();
		for (int n = 0; links != null && n < links.length; n++) {
			String name = links[n].getName();
			// trim removes a trailing newline; apart from that, the file's text must equal
			// offerName exactly.
			if (name.endsWith(".offer") && offerName.equals(readFile("GET_SUBSCRIPTIONS", links[n]).trim())) {
				out.add(name.substring(0, name.length() - ".offer".length()));
			}
		}
		return out;
	}

	/** action as changeSchedule, on every schedule of the subscription */
	private void changeSubscriptionSchedules(IWUser user, String subName, int action) throws RemoteException {
		// Takes every schedule visible to the user whose deployment name is the subscription's.
		Vector scheds = getSchedulesByDeploy(user, subDeployName(subName));
		for (int n = 0; n < scheds.size(); n++) {
			changeSchedule(user, ((IWScheduleDetail) scheds.get(n)).getSchedEntry(), action);
		}
	}

	/**
	 * Captures the name and quoted value of start, repeat and end in any order, with spaces
	 * allowed around "="; a value cannot contain a quote, and a repeated attribute overwrites the
	 * earlier one.
	 */
	private static final Pattern kSchedAttr = Pattern.compile("(start|repeat|end)\\s*=\\s*\"([^\"]*)\"");

	/**
	 * Replace the schedules of a subscription. The schedule XML is one element
	 * &lt;schedule start="yyyy-MM-dd HH:mm" [repeat="+&lt;n&gt;m|h|d|w"] [end="yyyy-MM-dd HH:mm"]/&gt;.
	 */
	public void updateSubscriptionSchedule(IWUser user, String subName, String scheduleXml) throws RemoteException {
		checkUser(user, true);
		// The subscription must exist before its schedules are replaced.
		readFile("UPDATE_SUBSCRIPTION_SCHEDULE", confFile(TConfLister.kSubscrDir, subName, TConfLister.kFileSuffix));
		Map attrs = new HashMap();
		Matcher m = kSchedAttr.matcher(scheduleXml);
		while (m.find()) {
			attrs.put(m.group(1), m.group(2));
		}
		Date start;
		Date end = null;
		try {
			// A new SimpleDateFormat is created each call, since that class is not thread-safe and
			// RMI calls arrive on several threads.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// A missing start hands null to parse, which throws and is reported as
			// INVALID_SCHEDULE, just like a badly formatted date.
			start = df.parse((String) attrs.get("start"));
			if (attrs.get("end") != null) end = df.parse((String) attrs.get("end"));
		} catch (Exception e) {
			throw new IWODSyndicationDefinitionException("UPDATE_SUBSCRIPTION_SCHEDULE", "INVALID_SCHEDULE", subName, scheduleXml);
		}
		IWScheduleRecurrence rec = new IWScheduleRecurrence();
		String repeat = (String) attrs.get("repeat");
		if (repeat != null) {
			// The whole value must match: "+15m" sets a 15-minute interval and "+2w" a 2-week
			// interval, while "15m" or "+15s" is refused.
			Matcher r = Pattern.compile("\\+(\\d+)([mhdw])").matcher(repeat);
			if (!r.matches()) {
				throw new IWODSyndicationDefinitionException("UPDATE_SUBSCRIPTION_SCHEDULE", "INVALID_SCHEDULE", subName, repeat);
			}
			int n = Integer.parseInt(r.group(1));
			switch (r.group(2).charAt(0)) {
				case 'm': rec.setMinuteInterval(n); break;
				case 'h': rec.setHourInterval(n); break;
				case 'd': rec.setDayInterval(n); break;
				// Only 'w' reaches the default, because the pattern admits just m, h, d and w.
				default: rec.setWeekInterval(n);
			}
		}
		// The old schedules are deleted first, so after this call the subscription has at most the
		// one new schedule.
		changeSubscriptionSchedules(user, subName, 0);
		// addSchedule uses only the deployment name of this entry, runs checkDeploy again, and its
		// returned detail is dropped here.
		addSchedule(user, new IWScheduleDetail(new IWScheduleListEntry(subDeployName(subName), "NONE"), start, end,
				"subscription " + subName, true, rec, null, null, null));
	}

	public void suspendSubscription(IWUser user, String subName) throws RemoteException {
		checkUser(user, true);
		// Action 2 pauses each schedule of the subscription, and the activate path uses 1 to
		// resume them.
		changeSubscriptionSchedules(user, subName, 2);
	}

	public void activateSubscription(IWUser user, String subName) throws RemoteException {
		checkUser(user, true);
		changeSubscriptionSchedules(user, subName, 1);
	}

	// ---------------------------------------------------------------- authorization

	private static TDeploySvrSecure secure() {
		// Every authorization call fails with SECURITY_NOT_STARTED while the security component
		// has no instance.
		TDeploySvrSecure s = TDeploySvrSecure.instance();
		if (s == null) {
			throw new IWSecureException("GET_SECURE", "SECURITY_NOT_STARTED", null, null);
		}
		return s;
	}

	public Vector getODRoleNames(IWUser user) throws RemoteException {
		checkUser(user, false);
		// Role names are open to any checked user; the other queries below need an od-admin.
		return secure().getODRoleNames();
	}

	public String getRoleDBReportToString(IWUser user, String role) throws RemoteException {
		checkUser(user, true);
		return secure().getRoleDBReportToString(role);
	}

	public Vector getUserNamesInRole(IWUser user, String role) throws RemoteException {
		checkUser(user, true);
		return secure().getUserNamesInRole(role);
	}

	public boolean isUserNameInRole(IWUser user, String userName, String role) throws RemoteException {
		checkUser(user, true);
		return secure().isUserNameInRole(userName, role);
	}

	public Vector addUsersToRole(IWUser user, Vector userNames, String role) throws RemoteException {
		checkUser(user, true);
		// Changes need an od-admin on this host, even when the caller did not ask for enforcement.
		checkLocalClient();
		// Adding passes the caller's name along with the list; removing does not.
		return secure().addUsersToRole(user.getUserName(), userNames, role);
	}

	public Vector removeUsersFromRole(IWUser user, Vector userNames, String role) throws RemoteException {
		checkUser(user, true);
		checkLocalClient();
		return secure().removeUsersFromRole(userNames, role);
	}

	public Vector getAllowDeploysForUser(IWUser user, String userName) throws RemoteException {
		checkUser(user, true);
		// Every deployment lookup and update here uses the SEND permission type.
		return secure().getAllowDeploysForUser(userName, TODUserData501.SEND);
	}

	public boolean isDeployAllowForUser(IWUser user, String userName, String role, String deployName) throws RemoteException {
		checkUser(user, true);
		return secure().isDeployAllowForUser(userName, role, deployName, TODUserData501.SEND);
	}

	public Vector addDeploysToUser(IWUser user, String userName, Vector deploys) throws RemoteException {
		checkUser(user, true);
		checkLocalClient();
		return secure().updDeploysForUser(userName, deploys, TODUserData501.ADD, TODUserData501.SEND);
	}

	public Vector removeDeploysFromUser(IWUser user, String userName, Vector deploys) throws RemoteException {
		checkUser(user, true);
		checkLocalClient();
		return secure().updDeploysForUser(userName, deploys, TODUserData501.REMOVE, TODUserData501.SEND);
	}

	private static Vector readLines(String fileName) {
		Vector v = new Vector();
		try {
			// The path is opened on the server's file system; the local-client check has already
			// run, so client and server share the host. Lines are trimmed, blank ones are skipped,
			// and close sits in finally.
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.trim().length() > 0) v.add(line.trim());
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IWSecureException("BATCH_UPDATE_DEPLOYS", "FILE_READ_FAILED", fileName, e.getMessage());
		}
		return v;
	}

	/** usersFile and deploysFile hold one entry a line; action is add or remove. */
	public void batchUpdDeploysForUsers(IWUser user, String usersFile, String deploysFile, String action) throws RemoteException {
		checkUser(user, true);
		checkLocalClient();
		Vector users = readLines(usersFile);
		Vector deploys = readLines(deploysFile);
		// Users are processed in order. The first user with failures stops the loop with
		// UPDATE_FAILED; earlier users keep their updates, and later users are not updated.
		for (int n = 0; n < users.size(); n++) {
			Vector failed = secure().updDeploysForUser((String) users.get(n), deploys, action, TODUserData501.SEND);
			if (failed != null && !failed.isEmpty()) {
				throw new IWSecureException("BATCH_UPDATE_DEPLOYS", "UPDATE_FAILED", (String) users.get(n), failed.toString());
			}
		}
	}

	// ---------------------------------------------------------------- archival

	private static TArchiveManager archive(IWUser user) {
		// Every archival request is denied when archival is not licensed, before the manager is
		// reached.
		if (!TDeploySvrEngine.isArchivalLicensed()) {
			throw new IWRequestDeniedException("Archival is not licensed");
		}
		return TArchiveManager.getInstance();
	}

	private static IWArchiveException archiveFailed(String action, Exception e) {
		// The exception's class name becomes the error code and its message the detail.
		return new IWArchiveException(action, e.getClass().getName(), null, e.getMessage());
	}

	private static IWArPolicyParamException paramFailed(TArPolicyParamException e) {
		return new IWArPolicyParamException(e.getInvalidParameter(), e.getValue());
	}

	public Vector getAllPolicies(IWUser user, boolean active) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			Vector policies = a.getAllPolicies(user.getUserName(), active);
			Vector out = new Vector();
			// Each engine policy is wrapped in the API type; a null list gives an empty Vector.
			for (int n = 0; policies != null && n < policies.size(); n++) {
				out.add(new IWArchivalPolicy((TArchivalPolicy) policies.get(n)));
			}
			return out;
		} catch (TArPolicyParamException e) {
			throw paramFailed(e);
		} catch (Exception e) {
			throw archiveFailed("GET_POLICIES", e);
		}
	}

	public IWArchivalPolicy getArchivalPolicy(IWUser user, String branch) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			TArchivalPolicy p = a.getArchivalPolicy(branch);
			// A branch without a policy yields null, not an exception.
			return (p == null) ? null : new IWArchivalPolicy(p);
		} catch (TArPolicyParamException e) {
			throw paramFailed(e);
		} catch (Exception e) {
			throw archiveFailed("GET_POLICY", e);
		}
	}

	public void saveArchivalPolicy(IWUser user, IWArchivalPolicy policy) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			a.saveArchivalPolicy(policy);
		} catch (TArPolicyParamException e) {
			throw paramFailed(e);
		} catch (Exception e) {
			throw archiveFailed("SAVE_POLICY", e);
		}
	}

	public IWArchivalRunSummary startArchivalProcess(IWUser user, String branch) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			return new IWArchivalRunSummary(a.startArchivalProcess(branch));
		} catch (TArPolicyParamException e) {
			throw paramFailed(e);
		} catch (Exception e) {
			throw archiveFailed("START_ARCHIVAL", e);
		}
	}

	public IWArchivalRunSummary startArchivalProcess(IWUser user, IWArchivalPolicy policy) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			return new IWArchivalRunSummary(a.startArchivalProcess(policy));
		} catch (TArPolicyParamException e) {
			throw paramFailed(e);
		} catch (Exception e) {
			throw archiveFailed("START_ARCHIVAL", e);
		}
	}

	public List getArchivedEditions(IWUser user, String branch) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			List l = a.getArchivedEditions(branch);
			// The list is copied into a Vector; a null list stays null.
			return (l == null) ? null : new Vector(l);
		} catch (Exception e) {
			throw archiveFailed("GET_ARCHIVED_EDITIONS", e);
		}
	}

	public void updateRunEdition(IWUser user, String runUUID, String editionVPath, String action, String status) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			a.updateRunEdition(runUUID, editionVPath, action, status);
		} catch (Exception e) {
			throw archiveFailed("UPDATE_RUN_EDITION", e);
		}
	}

	public void clearArchivalDatabase(IWUser user, boolean clearPolicies, boolean clearRuns) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			a.clearArchivalDatabase(clearPolicies, clearRuns);
		} catch (Exception e) {
			throw archiveFailed("CLEAR_ARCHIVAL_DB", e);
		}
	}

	public void resetRunEditions(IWUser user, String vpath) throws RemoteException {
		checkUser(user, true);
		TArchiveManager a = archive(user);
		try {
			a.resetRunEditions(vpath);
		} catch (Exception e) {
			throw archiveFailed("RESET_RUN_EDITIONS", e);
		}
	}
}

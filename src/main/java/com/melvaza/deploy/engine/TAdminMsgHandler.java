/*
 * Carries out one administrative request that arrives over HTTP. run() reads the request body up
 * to its first blank line and loads those lines as Java properties. It then dispatches on the
 * "action" property to start, schedule or unschedule a deployment, stop the engine, or print
 * scheduled jobs, sessions or deployment descriptor files. Results go only to standard output, and
 * run() writes no response of its own. run() depends on the request handler and engine that only
 * the two-argument constructor sets.
 */
package com.melvaza.deploy.engine;

import com.melvaza.listener100.engine.TWorkItem;
import com.melvaza.listener100.management.TStatus;
import com.melvaza.listener100.util.THttpServerRequestHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.publicinterface.js.Key;
import org.publicinterface.js.ScheduledItem;

public class TAdminMsgHandler implements TWorkItem
{
	/**
	 * Keys looked up in the properties parsed from the request body.
	 */
	private static String FIELD_ACTION				= "action";
	private static String FIELD_DEPLOYMENT			= "deployment";
	private static String FIELD_JOB_ID				= "job-id";
	private static String FIELD_VERSION				= "version";
	private static String FIELD_SCHEDULE_INTERVAL	= "schedule-interval";
	private static String FIELD_SCHEDULE_BEGIN		= "schedule-begin";
	private static String FIELD_SCHEDULE_END		= "schedule-end";
	
	/**
	 * Values of the "action" property, each compared case-insensitively in run(), so "START" and
	 * "start" both match.
	 */
	private static String ACTION_START				= "start";
	private static String ACTION_SCHEDULE			= "schedule";
	private static String ACTION_UNSCHEDULE			= "unschedule";
	private static String ACTION_SHUTDOWN			= "shutdown";
	private static String ACTION_JOBS				= "jobs";
	private static String ACTION_SESSIONS			= "sessions";
	private static String ACTION_SESSIONS_DONE		= "sessions-done";
	private static String ACTION_SESSIONS_RX		= "sessions-rx";
	private static String ACTION_SESSIONS_RX_DONE	= "sessions-rx-done";
	private static String ACTION_DPDS				= "deployments";
	
	/**
	 * Set only by the two-argument constructor; run() calls methods on both without checking for
	 * null.
	 */
	private THttpServerRequestHandler fRequestHandler;
	private TDeploySvrEngine fEngine;
	
	protected String fName = "OD Administrative Message Handler";


	
	/**
	 * Leaves both the request handler and the engine null, so run() cannot work on an instance
	 * built this way.
	 */
	public TAdminMsgHandler()
	{
		fRequestHandler = null;
	}
	
	public TAdminMsgHandler(THttpServerRequestHandler requestHandler, TDeploySvrEngine engine)
	{
		fRequestHandler = requestHandler;
		fEngine = engine;
	}
	
	/**
	 * Always returns null.
	 */
	public TStatus getStatus()
	{
		return null;
	}
	
	public String getName()
	{
		return fName;
	}
	
	public void setName(String name)
	{
		fName = name;
	}

	/**
	 * Reads the request body, parses it as properties, runs the matching action and prints its
	 * outcome.
	 */
	public void run()
	{
		Hashtable  headers = fRequestHandler.getHeaders();
		
		System.out.println("Admin msg header: " + headers);
		try
		{
			// The body is read line by line, and the loop stops at the first empty or
			// whitespace-only line. For example, "action=jobs", a blank line, then "x=1" yields
			// only the action key.
			BufferedReader br = new BufferedReader(new java.io.StringReader(fRequestHandler.getContentString().toString()));
			String messageLine = null;
			// The kept lines are copied to a temporary file so that Properties.load can parse them
			// as key=value pairs. The file is deleted once the load finishes.
			File tmpfile = File.createTempFile("iwds", "adm");
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpfile)));
			while (null != (messageLine = br.readLine()))
			{
				if (messageLine.trim().length() < 1)
					break;
				System.out.println("message-body:" + messageLine);
				bw.write(messageLine, 0, messageLine.length());
				bw.write('\n');
			}
			bw.flush();
			bw.close();
			bw = null;
			br.close();
			br = null;
				
			Properties props = new Properties();
			FileInputStream tmpInputStream = new FileInputStream(tmpfile);
			props.load(tmpInputStream);
			props.list(System.out);
			tmpInputStream.close();
			tmpfile.delete();
			// Only prints a message when both are present; the commands below run whether or not
			// it prints.
			if (null != fEngine.getInitiator() && null != fEngine.getReceiver())
				System.out.println("initiator and receiver ready for commands");
				
			// Each value is null when its key is absent from the body.
			String action			= props.getProperty(FIELD_ACTION);
			String name				= props.getProperty(FIELD_DEPLOYMENT);
			String interval			= props.getProperty(FIELD_SCHEDULE_INTERVAL);
			String schedbegin		= props.getProperty(FIELD_SCHEDULE_BEGIN);
			String schedend		    = props.getProperty(FIELD_SCHEDULE_END);
			String jobid			= props.getProperty(FIELD_JOB_ID);

			if (action.equalsIgnoreCase(ACTION_START))
			{
				System.out.println("START deployment");
				// The key pairs the deployment name with fixed literal arguments; the schedule
				// branch builds it the same way. An empty map is passed alongside it.
				IWSchKey parms = new IWSchKey(name, "admintester","test",true);
				fEngine.getInitiator().startDeployment( parms, new HashMap(0) );
			}
			else if (action.equalsIgnoreCase(ACTION_SCHEDULE))
			{
				System.out.println("SCHEDULE deployment");
				System.out.println("schedbegin=" + schedbegin);
				// Accepts month and day without leading zeros, a four-digit year, and a 12-hour
				// time with an AM/PM marker, in US English. Text that does not fit this pattern
				// raises ParseException, which is caught at the end of run().
				SimpleDateFormat dateFormat = new SimpleDateFormat ("M/d/yyyy h:mm a", new Locale("en", "US"));
		 		Date startDate = dateFormat.parse(schedbegin);

				if (fEngine.getInitiator() != null)
				{
					IWSchKey parms = new IWSchKey(name, "admintester","test",true);

		 			// A one-time run is chosen only when both interval and end are absent. If
		 			// either one is given, the repeating form is used, and the interval and end
		 			// are passed on as raw strings.
		 			if (interval == null && schedend == null)
		 			{
		 				// Scheduling for a single instance
		 				fEngine.getInitiator().scheduleDeployment( parms, startDate, null );
		 			}
		 			else
		 			{
		 				// Scheduling for repeating jobs
						fEngine.getInitiator().scheduleDeployment( parms, startDate, interval, schedend, null );
		 			}
				}
				else
				{
					System.out.println("***ERROR - no initiator");
				}
			}
			else if (action.equalsIgnoreCase(ACTION_UNSCHEDULE))
			{
				System.out.println("UNSCHEDULE job");
				System.out.println("job=" + jobid);

				// The job id is passed as the raw string from the body.
				fEngine.getInitiator().unscheduleDeployment(jobid);
			}
			else if (action.equalsIgnoreCase(ACTION_SHUTDOWN))
			{
				System.out.println("SHUTDOWN");
				fEngine.stop();
			}
			else if (action.equalsIgnoreCase(ACTION_JOBS))
			{
				System.out.println("JOBS");
				// A null list is reported as "No scheduled jobs". An empty list prints no job
				// blocks, only "Number of Jobs: 0".
				List jobs = fEngine.getInitiator().getScheduledDeployments();
				if (null == jobs)
					System.out.println("No scheduled jobs");
				else
				{
					ListIterator iter = jobs.listIterator();
					while (iter.hasNext())
					{
						ScheduledItem job = (ScheduledItem)iter.next();
						
						// Each job prints as a header line followed by indented, bracketed fields.
						StringBuffer buf = new StringBuffer();
						
						buf.append(" <Job ");
						buf.append(job.getId());
						buf.append(">\n");
						
						buf.append("    endDate[");
						buf.append(job.getEndDate());
						buf.append("]\n");
						
						buf.append("    key[");
						Key k = job.getKey();
						// The key's attribute map is printed through its toString form.
						Map m = k.getAttributes();
						buf.append(m);
						buf.append("]\n");
					
						buf.append("    nextFiring[");
						buf.append(job.getScheduleDate().toString());
						buf.append("]\n");
						
						buf.append("    isNextFiringLast[");
						buf.append(job.isScheduleDateLastFiring());
						buf.append("]\n");
						
						buf.append("    timeExpr[");
						buf.append(job.getTimeExpression());
						buf.append("]\n");
						
						buf.append("    isRepeating[");
						buf.append(job.isRepeating());
						buf.append("]\n");
					
						buf.append("    repeatCount[");
						buf.append(job.getRepeatCount());
						buf.append("]\n");
						
						System.out.println(buf.toString());
					}
					System.out.println("Number of Jobs: " + jobs.size());
				}
			}
			else if (action.equalsIgnoreCase(ACTION_SESSIONS))
			{
				System.out.println("SESSIONS");
				// Walks active initiating sessions, then each session's child sessions, then each
				// child's history entries. Elements are cast to the macro and micro deploy types.
				Vector sessions = fEngine.getInitiator().getActiveSessions();
				if (null == sessions)
					System.out.println("No active sessions");
				else
				{
					Iterator iter = sessions.iterator();
					int count = 0;
					while (iter.hasNext())
					{
						TMacroDeploy session = (TMacroDeploy)iter.next();
						System.out.println("  id:" + session.getId() + "  name:" + session.getName());
						Vector kids = session.getChildSessions();
						for (int i = 0; i < kids.size(); i++)
						{
							TMicroDeploy kid = (TMicroDeploy)kids.elementAt(i);
							System.out.println("    id:" + kid.getId());
							Vector hist = kid.getHistory();
							for (int j = 0; j < hist.size(); j++)
							{
								THistoryEntry he = (THistoryEntry)hist.elementAt(j);
								System.out.println("-- Entry " + j + " --\n" + he.toString());
							}
						}
						// After the loop, count equals the number of sessions in the vector.
						++count;
					}
					System.out.println(count + " active initiating sessions");
				}
			}
			else if (action.equalsIgnoreCase(ACTION_SESSIONS_RX))
			{
				System.out.println("SESSIONS_RX");
				// Same walk as the initiating branch, but over the receiver's active sessions and
				// the receiving types.
				Vector sessions = fEngine.getReceiver().getActiveSessions();
				if (null == sessions)
					System.out.println("No active sessions");
				else
				{
					Iterator iter = sessions.iterator();
					int count = 0;
					while (iter.hasNext())
					{
						TMacroDeployRx session = (TMacroDeployRx)iter.next();
						System.out.println("  id:" + session.getId() + "  name:" + session.getName());
						Vector kids = session.getChildSessions();
						for (int i = 0; i < kids.size(); i++)
						{
							TMicroDeployRx kid = (TMicroDeployRx)kids.elementAt(i);
							System.out.println("    id:" + kid.getId());
							Vector hist = kid.getHistory();
							for (int j = 0; j < hist.size(); j++)
							{
								THistoryEntry he = (THistoryEntry)hist.elementAt(j);
								System.out.println("     " + j + ":"  + he.toString());
							}
						}
						++count;
					}
					System.out.println(count + " active receiving sessions");
				}
			}
			else if (action.equalsIgnoreCase(ACTION_SESSIONS_DONE))
			{
				System.out.println("SESSIONS-DONE");
				// Completed initiating sessions also print their current phase. Because the child
				// vector is null-checked here, a session without one prints only its header line.
				Vector sessions = fEngine.getInitiator().getCompletedSessions();
				if (null == sessions)
					System.out.println("No completed initiating sessions");
				else
				{
					Iterator iter = sessions.iterator();
					int count = 0;
					while (iter.hasNext())
					{
						TMacroDeploy session = (TMacroDeploy)iter.next();
						System.out.println("  id:" + session.getId() + "  name:" + session.getName() + "  phase:" + session.currentPhaseStr());
						Vector kids = session.getChildSessions();
						if (null != kids)
						{
							for (int i = 0; i < kids.size(); i++)
							{
								TMicroDeploy kid = (TMicroDeploy)kids.elementAt(i);
								System.out.println("    id:" + kid.getId());
								Vector hist = kid.getHistory();
								for (int j = 0; j < hist.size(); j++)
								{
									THistoryEntry he = (THistoryEntry)hist.elementAt(j);
									System.out.println("     " + j + ":" + he.toString());
								}
							}
						}
						++count;
					}
					System.out.println(count + " completed initiating sessions");
				}
			}
			else if (action.equalsIgnoreCase(ACTION_SESSIONS_RX_DONE))
			{
				System.out.println("SESSIONS-RX-DONE");
				// Same walk over the receiver's completed sessions.
				Vector sessions = fEngine.getReceiver().getCompletedSessions();
				if (null == sessions)
					System.out.println("No completed receiving sessions");
				else
				{
					Iterator iter = sessions.iterator();
					int count = 0;
					while (iter.hasNext())
					{
						TMacroDeployRx session = (TMacroDeployRx)iter.next();
						System.out.println("  id:" + session.getId() + "  name:" + session.getName());
						Vector kids = session.getChildSessions();
						for (int i = 0; i < kids.size(); i++)
						{
							TMicroDeployRx kid = (TMicroDeployRx)kids.elementAt(i);
							System.out.println("    id:" + kid.getId());
							Vector hist = kid.getHistory();
							for (int j = 0; j < hist.size(); j++)
							{
								THistoryEntry he = (THistoryEntry)hist.elementAt(j);
								System.out.println("     " + j + ":" + he.toString());
							}
						}
						++count;
					}
					System.out.println(count + " completed receiving sessions");
				}
			}
			else if (action.equalsIgnoreCase(ACTION_DPDS))
			{
				System.out.println("DEPLOYMENTS");
				// Asks for a shallow list of files in the conf directory under the engine's
				// install home, where "." means the conf directory itself. The list keeps only
				// non-directory entries ending in ".xml" and leaves out the protected names. The
				// result is null when the install home is unset or the directory cannot be listed.
				String[] dpds = TConfLister.getOdConfList(TConfLister.kListFiles,TConfLister.kShallow,".");
				if (null == dpds)
					System.out.println("No available deployment descriptors");
				else
				{
					int numDpds = dpds.length;
					// Builds one indented line per descriptor and ends with the total count.
					StringBuffer buf = new StringBuffer();

					buf.append("Deployment Configuration files:\n");
					for (int x=0; x < numDpds; x++)
	             	{
	             		buf.append("    ");
	              		buf.append(dpds[x]);
	              		buf.append("\n");
					}
					buf.append("Number of Deployments: ");
					buf.append(dpds.length);
					buf.append("\n");
					System.out.println(buf.toString());
				}
			}
			else
			{
				// Reached when the action matches none of the known values; the unknown action is
				// printed.
				System.out.println("Unrecognized command: " + action);
			}
		}
		catch (IOException e)
		{
			// IOException comes from reading the body or handling the temporary file. Both
			// handlers only print a message and the stack trace, and other exceptions leave run()
			// uncaught.
			System.out.println("***ERROR - doWork: IOException");
			e.printStackTrace();
		}
		catch (ParseException e)
		{
			// Only the schedule action parses a date, so only it can reach this handler.
			System.out.println("***ERROR - doWork: ParseException");
			e.printStackTrace();
		}
	}

} // end of TAdminMsgHandler

/*
 * Keeps the server's two role databases, od-admin and od-user, behind one lazily built shared
 * instance and routes user and deployment requests to whichever database the role name selects.
 * create stores its arguments in static fields and then builds the instance; instance() rebuilds
 * from those same stored fields, so create is expected to run first. The constructor seeds the
 * admin database with boot-strap users and throws when either database or its parameters are
 * missing or invalid. Each add, remove and deployment-update method checks its inputs and fValid,
 * changes one role, then writes that role's database file without forcing. shutDown writes a file
 * again only when that role's counter is positive.
 */
package com.melvaza.deploy.secure;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * <li> Server security component that gets, adds, and removes users
 * and user deployments to and from the od-admin and od-user roles.  
 * See also {@link TRoleDB}, {@link TRoleEntry}, and {@link TRoleData}. </li>
 */
 
public class TDeploySvrSecure  {

	/**
	 * Only these two names pass isRoleValid, and every role dispatch below compares against them
	 * with case-sensitive equals, so "OD-ADMIN" selects nothing.
	 */
	public static String OD_ADMIN  = "od-admin";     
	public static String OD_USER  = "od-user";		
    public static long ODSERIALV501   = 501L;
    public static String ODROLEV500 = "5.0.0";
 	public static String ODROLEV501	= "5.0.1";		
	
    /**
     * Public and mutable; within this class it is only read, by toString.
     */
    public static String fgIWOdHome = null;
    private static String  fgOdInstHome = null;
    
	public static String fgDeployRmiServerBind = null; 
	public static String fgDjavaRmiServerHostname = null;
	public static String fgBindNameOrIP = "";

    
	public static String fgRoleDBVersion = null;
	
    public static final String DEF_BOOT_STRAP_ADMIN = "Administrator";
    public static final String DEF_BOOT_STRAP_ROOT = "root";    
    public static String fgBootStrapUser = "";
 
    public static final int DEFAULT_ROLEDB_POLLRATE = 5;
    
	/**
	 * The shared instance; null until create or instance() succeeds, and still null if the
	 * constructor throws.
	 */
	private static TDeploySvrSecure fgODSecure = null;    
    /**
     * Assigned false only just before the constructor throws, so any instance that create or
     * instance() hands out reports true here.
     */
    private boolean fValid = true;
    /**
     * The role fields are static although the constructor assigns them, so building an instance
     * replaces the databases seen through every reference.
     */
    private static TODAdminRole fODAdminRole = null;
	/**
	 * Kept by the four-argument create so that instance() can build the singleton again from the
	 * same inputs.
	 */
	private static TRoleParms fODAdminRoleParms = null;
	private static String fODAdminBootUserName = null;
	/**
	 * Admin entries always created for the admin database: host\Administrator or plain
	 * Administrator, then root, then the optional configured name.
	 */
	private static Vector fODAdminBootUserEntries = null;
    
	private static TODUserRole501 fODUserRole = null;
	private static TRoleParms fODUserRoleParms = null;
    
	/**
	 * Chooses the last argument given to TODAdminRole: 2 when true, 0 when false.
	 */
	public static boolean fAllowDefaultBootStrapUserFlag = false;
	
	/**
	 * Selector accepted only by readRoleDBFile and writeRoleDBFile to act on both databases;
	 * isRoleValid rejects it.
	 */
	private static String ALL_ROLES = "ALL_ROLES";
	/**
	 * Recorded as the creating user on every boot-strap admin entry.
	 */
	private static String ODServer = "odserver";
    
    
   /**
    * Builds the boot-strap admin list first, then opens the admin database and then the user
    * database. Any failure sets fValid false, logs, and throws TODSecureException; since this
    * constructor declares no throws clause, that exception must be unchecked.
    */
   protected TDeploySvrSecure(TRoleParms ODAdminRoleParms, 
        						  	String ODAdminBootUserName,
					            				TRoleParms ODUserRoleParms,
					            				boolean allowDefaultBootStrapUserFlag)
	{       
		// Capacity three covers the two fixed boot users plus the optional configured one.
		fODAdminBootUserEntries = new Vector(3);
		String bootUserName;
		String localhost = "";
		//boot-strap admin users: <host>\Administrator, root and the optional configured user
        try
        {
            // getLocalHost signals failure with UnknownHostException, an IOException, so the catch
            // below falls back to the name without a host prefix.
            InetAddress localHostAddr = InetAddress.getLocalHost();
            String host = localHostAddr.getHostName();
            if (host != null)
             	localhost = TOdUtil.getShortHostName(host);
            // The "\\" literal is a single backslash, so a short host name h yields the entry
            // h\Administrator.
            bootUserName = localhost + "\\" + DEF_BOOT_STRAP_ADMIN;
        }
        catch(IOException IE)
        {
			bootUserName = DEF_BOOT_STRAP_ADMIN;
         }
         TODAdminData501 bootUserData = new TODAdminData501(ODServer);
         TRoleEntry501 roleEntry = new TRoleEntry501(bootUserName, bootUserData);
	     fODAdminBootUserEntries.add(roleEntry);
         bootUserName = DEF_BOOT_STRAP_ROOT;
         bootUserData = new TODAdminData501(ODServer);
         roleEntry = new TRoleEntry501(bootUserName, bootUserData);
	     fODAdminBootUserEntries.add(roleEntry);
         // The configured name is added only when ckNullEmpty does not flag it; it is not compared
         // with the two fixed names, so a duplicate is passed on to the role as is.
         if (!TSecureUtil.ckNullEmpty(ODAdminBootUserName))
         {
         	bootUserName = ODAdminBootUserName;
            bootUserData = new TODAdminData501(ODServer);
			roleEntry = new TRoleEntry501(bootUserName, bootUserData);
			fODAdminBootUserEntries.add(roleEntry);         
         }
         

		fValid = true;

		// Checks run in a fixed order (admin parameters, admin database, user parameters, user
		// database), so the first problem found decides which exception code is thrown.
		// fODAdminRole is already assigned when a later user-role check fails.
		if (ODAdminRoleParms != null)
		{
		    if (allowDefaultBootStrapUserFlag)
		    	fODAdminRole = new TODAdminRole(ODAdminRoleParms, fODAdminBootUserEntries, 2);
		    else
		    	fODAdminRole = new TODAdminRole(ODAdminRoleParms, fODAdminBootUserEntries, 0);
		    	
		    if (!fODAdminRole.isValid())
		    {             
		    	fValid = false;
				log("**ERROR** OpenDeploy Admin role database is invalid.");             	
		    	TODSecureException SE = new TODSecureException(TODSecureException.INVALID_ODADMIN_ROLE_DB,
		    	     																		"The od-admin role database is invalid.");
				throw SE;
			}
			else
				log("Successfully created OpenDeploy Admin Role database.");             	

		    if (ODUserRoleParms != null)
		    {
		        fODUserRole = new TODUserRole501(ODUserRoleParms);              
		        if (!fODUserRole.isValid())
		        {
						fValid = false;
		        		log("**ERROR** OpenDeploy User role database is invalid.");             	
		        		TODSecureException SE = new TODSecureException(TODSecureException.INVALID_ODUSER_ROLE_DB, 																
		        																			"The od-user role database is invalid.");
						throw SE;
				}
				else
					log("Successfully created OpenDeploy User role database.");             	
		    }
		    else
		    {
				fValid = false;
				log("**ERROR** No role parameters. Failed creating OpenDeploy User role database.");             	
		    	TODSecureException SE = new TODSecureException(TODSecureException.INVALID_ODUSER_ROLE_PARMS, 
		    					"The parameters for the od-user role database is invalid.");
				throw SE;
		    }
		}
		else
		{
			fValid = false;
			log("**ERROR** No role parameters. Failed creating OpenDeploy Admin role database.");             	
		    TODSecureException SE = new TODSecureException(TODSecureException.INVALID_ODADMIN_ROLE_PARMS,
		    			"The parameters for the od-admin role database is invalid.");
		    
			throw SE;
		}
    } //end Constructor   
   
    
    public static void setOdInstHome(String odInstHome){
		fgOdInstHome = odInstHome;
	}
    
    
    public static String getOdInstHome(){   
		return fgOdInstHome;
	}
    
    
    /**
     * Defaults allowDefaultBootStrapUserFlag to true, so TODAdminRole receives 2 on a first call
     * made through this overload.
     */
    public static TDeploySvrSecure create(TRoleParms ODAdminRoleParms, 
        								  String ODAdminBootUserName,
							            				TRoleParms ODUserRoleParms)
	{
    	
		if (fgODSecure == null)
	   		fgODSecure = TDeploySvrSecure.create(ODAdminRoleParms, ODAdminBootUserName, ODUserRoleParms, true);
		return fgODSecure;
    }
    
    
    public static TDeploySvrSecure create(TRoleParms ODAdminRoleParms, 
        								  String ODAdminBootUserName,
							              TRoleParms ODUserRoleParms,
							              boolean allowDefaultBootStrapUserFlag)
	{
		// Only the first successful call's arguments take effect; later calls return the existing
		// instance and ignore their arguments. The arguments are stored before construction, so
		// they remain stored even if the constructor throws.
		if (fgODSecure == null)
		{
			//store the static data so we can recreate to create a new Singleton if needed.
			fODAdminRoleParms = ODAdminRoleParms;
			fODAdminBootUserName = ODAdminBootUserName;
			fODUserRoleParms = ODUserRoleParms;
			fAllowDefaultBootStrapUserFlag = allowDefaultBootStrapUserFlag;
			
	   		fgODSecure = new TDeploySvrSecure(fODAdminRoleParms, 
	   		                                				fODAdminBootUserName, 
																	fODUserRoleParms,
																	fAllowDefaultBootStrapUserFlag);		     
	    }
	    return fgODSecure;
    }
    
    
    /**
     * Builds the singleton from whatever create last stored. If create was never called, the
     * stored admin parameters are null and the constructor throws with INVALID_ODADMIN_ROLE_PARMS.
     */
    public static TDeploySvrSecure instance()
    {
	 	if (fgODSecure == null)
	 		fgODSecure = new TDeploySvrSecure(fODAdminRoleParms, 
	 		                                                              fODAdminBootUserName, 
	                                                                      fODUserRoleParms,
	                                                                      fAllowDefaultBootStrapUserFlag);
		return fgODSecure;
    }
    

    public int start() throws TODSecureException
	{
     	int RC = 0;
		return RC;
    }
   
 
	/**
	 * Attempts both databases whatever the first result, and returns -1 if either write reports
	 * false, otherwise 0. A role whose getRoleDBCounter is zero is only logged, not written.
	 */
	public int shutDown()
	{
		log("Begin server security shutdown.");
		int RC = 0;
		boolean res;
		if (fODAdminRole.getRoleDBCounter() > 0)        
		{
			res = fODAdminRole.writeRoleDBFile(false);
			if (!res)
			{
				RC = -1;
				log("**ERROR** Failed updating OpenDeploy Admin role DB File.");
			}
			else
				log("Successfully updated OpenDeploy Admin role DB File.");
		}
		else
			log("No need to update Opendeploy Admin role DB File.");
		
		
		if (fODUserRole.getRoleDBCounter() > 0)
		{
			res = fODUserRole.writeRoleDBFile(false);
			if (!res)
			{
				RC = -1;
				log("**ERROR** Failed updating OpenDeploy User role DB File.");
			}
			else
				log("Successfully updated OpenDeploy User role DB File.");				
		}
		else
			log("No need to update OpenDeploy User role DB File.");
		 		
		log("Finished server security shutdown.");
		return RC;
    }
	

 	public boolean isValid() 
	{
		return fValid;
	}
	
	
	 /**
	  * Each log variant first makes sure the server log exists and then writes under the SEC
	  * category; the one-argument forms pass an empty message number.
	  */
	 public static void log(String msgnum, String msgline)
	 {
	  	TLogUtil.checkServerLogExist();
	  	TLogUtil.log(TLogUtil.SEC, msgnum, msgline);	  
	  }
	 
	  
	 public static void log(String msgline)
	 {
	 	log("", msgline);
	 }
	 
	 
     public static void logln(String msgnum, String msgline)
	 {
	 	TLogUtil.checkServerLogExist();
	 	TLogUtil.logln(TLogUtil.SEC, msgnum, msgline);	  
	  }
	  

	  public static void logln(String msgline)
	  {
	  	logln("", msgline);
	  }
   

	  public static void logBln(String msgnum, String msgline)
	  {
	  	TLogUtil.checkServerLogExist();
	  	TLogUtil.logBln(TLogUtil.SEC, msgnum, msgline);	  
	  }
	  

	  public static void logBln(String msgline)
	  {
	  	logBln("", msgline);
	  }
	  
	 
	/**
	 * Null or empty names, as judged by ckNullEmpty, are rejected before any comparison, so equals
	 * is never called on null.
	 */
	public static boolean isRoleValid(String role)
	{
	  if (TSecureUtil.ckNullEmpty(role)) return false;

	  boolean result;	  
	  if (role.equals(OD_ADMIN) || role.equals(OD_USER))
	  		result = true;
	  else
	    	result = false;
	    
	  return result;			
	}	
	
	
	/**
	 * Calls toString on the admin role and on the stored parameters and boot name, so those must
	 * all be non-null. fODUserRole is appended directly.
	 */
	public String toString()
	{
		return new StringBuffer().append("ODHome: ").append(fgIWOdHome).append("\n")
						  	    	.append("ODInstHome: ").append(fgOdInstHome).append("\n")
						  	        .append("fODAdminRole: ").append(fODAdminRole.toString()).append("\n")
						  	        .append("fODAdminRoleParms: ").append(fODAdminRoleParms.toString()).append("\n")
						  	        .append("fODAdminBootUserName: ").append(fODAdminBootUserName.toString()).append("\n")						  	 	
						  	        .append("fODUserRole: ").append(fODUserRole).append("\n")
						  	        .append("fODUserRoleParms:").append(fODUserRoleParms.toString()).toString();
						  	        
	}		
	
	
	
	/**
	 * Adds a user to a role.
	 * @param   createByUser  The user who creates the new user in the role.
	 * @param   reqUserName   The name of the user to add to the role.
	 * @param   reqRole  The name of the role to add the user to.
	 * @return  Returns true if successful, otherwise returns false.
	 *
	 */
	public boolean addUserToRole(String createByUser, 
				      		   String reqUserName, 
				      		   String reqRole)
	{
	   //check for valid parms
	  if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		// Inputs are checked in order (user name, role name, then fValid), and the first
	  		// failure decides which message is logged.
	  		log("**ERROR: can not add user with null or blank user name.");		  		
	  		return false;  
	  }	
	  if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: cannot add user ").append(reqUserName).append(" to invalid role ").append(reqRole).toString());		  		
	  		return false;	  		
  		}	  
 	   if (!fValid)
	  {
	  		log("**ERROR: server security component is invalid. Can not add user.");		  		
	  		return false;	  		
	  } 	  
	 
	  boolean result;	  
	  if (reqRole.equals(OD_ADMIN))
	  {
	  	// createByUser is stored in the entry's data as the creator; it is not checked here, so
	  	// null or empty is passed through.
	  	TRoleData501 reqUserData = new TODAdminData501(createByUser);
	  	TRoleEntry501 roleEntry = new TRoleEntry501(reqUserName, reqUserData);
	  	result = fODAdminRole.addUser(roleEntry);
	  	// The file is written after the add whether or not the add succeeded, and that write's
	  	// result does not affect the returned value.
	  	fODAdminRole.writeRoleDBFile(false);
	  }
	  else if (reqRole.equals(OD_USER))
	  {
	  	// A new od-user entry starts with no deployments and no deploy tree; updDeployForUser
	  	// fills these later.
	  	TRoleData501 reqUserData = new TODUserData501(createByUser, null, null); //no deploys vector or deployTree
	  	TRoleEntry501 roleEntry = new TRoleEntry501(reqUserName, reqUserData);
	  	result = fODUserRole.addUser(roleEntry);
	  	fODUserRole.writeRoleDBFile(false);
	  }
	  else

	    result = false;
	    
	  return result;		
	}
	

	/**
	 * Adds a vector of users to a role.
	 * @param   createByUser  The user who creates the new user in the role.
	 * @param   reqUserNames  A vector of names of user to add to the role.
	 * @param   reqRole  The name of the role to add the user to.
	 * @return  A vector of the names that were not added successfully, if any.  
	 *                  otherwise returns an empty vector.
	 *
	 */
	public Vector addUsersToRole(String createByUser, 
				      		   Vector reqUserNames, 
				      		   String reqRole)
	{
	 //check for valid parms
	  if (reqUserNames == null)
	  		return new Vector(0);	  		
	  else if (!isRoleValid(reqRole))
	  {
	  		// An invalid role or component returns a copy of every requested name, meaning none
	  		// were added. A null vector returns an empty one, meaning nothing failed.
	  		log(new StringBuffer().append("**ERROR: cannot add users  to invalid role ").append(reqRole).toString());		  		
	  		Vector vecClone = (Vector) reqUserNames.clone();
	  		return vecClone;	  		
  		} 
   	   else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Cannot add users to role ").append(reqRole).toString());		  		
	 		Vector vecClone = (Vector) reqUserNames.clone();
	 		return vecClone;	   		
	  }	  
	  	  

	  String userName;
	  int i;
	  TRoleEntry501 roleEntry;
	  Vector vecFailed;

	  Vector roleEntries = new Vector();
	  if (reqRole.equals(OD_ADMIN))
	  {
	   for (i=0; i < reqUserNames.size(); i++)
	   {
	   		// Each element must be a String; any other type raises ClassCastException before the
	   		// role is touched.
	   		userName = (String) reqUserNames.get(i);
			TRoleData501 reqUserData = new TODAdminData501(createByUser);
			roleEntry = new TRoleEntry501(userName, reqUserData);
			roleEntries.add(roleEntry);
		}
 	  		
		// The role receives all entries in one call and decides which failed; an empty input
		// vector still reaches addUsers and triggers a file write.
		vecFailed = fODAdminRole.addUsers(roleEntries);
		fODAdminRole.writeRoleDBFile(false);
	  }
	  else if (reqRole.equals(OD_USER))
		{
	   for (i=0; i < reqUserNames.size(); i++)
	   {
	   		userName = (String) reqUserNames.get(i);
			TRoleData501 reqUserData = new TODUserData501(createByUser, null, null);
			roleEntry = new TRoleEntry501(userName, reqUserData);
			roleEntries.add(roleEntry);
		}
 	  		
		vecFailed = fODUserRole.addUsers(roleEntries);
		fODUserRole.writeRoleDBFile(false);
	  }
	  else
	  		vecFailed = (Vector) roleEntries.clone();
	    
	  return vecFailed;		
	}	
	
	
	/**
	 * Removes a user from a role.
	 * @param   reqUserName   The name of the user.
	 * @param   reqRole  The role to remove the user from.
	 * @return  Returns true if successful, otherwise returns false.
	 *
	 */
	public boolean removeUserFromRole(String reqUserName, 
							  String reqRole)
	{
	  //check for valid parms
	  if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log(new StringBuffer().append("**ERROR: user name is null or blank. Cannot do remove user from ").append(reqRole).append(" role.").toString());		  		
	  		return false;	  		
  		} 	  
	  else if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole).append(". Cannot do remove user ").append(reqUserName).toString());		  		
	  		return false;	  		
  		} 
  	   else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Cannot do remove user ").append(reqUserName).append(" in role ").append(reqRole).toString());		  		
	  		return false;	  		
	  }	  


	  boolean result;	  
	  if (reqRole.equals(OD_ADMIN))
	  {
	  		// Returns the role's own removeUser result; the file is written whether or not the
	  		// user was present.
	  		result = fODAdminRole.removeUser(reqUserName);
			fODAdminRole.writeRoleDBFile(false);
	  }
	  else if (reqRole.equals(OD_USER))
	  {
	  		result = fODUserRole.removeUser(reqUserName);
			fODUserRole.writeRoleDBFile(false);
	  }
	  else
	    result = false;
	    
	  return result;			
	}
	
	
	/**
	 * Removes a vector of users from a role.
	 * @param   reqUserNames   The vector of names of the users.
	 * @param   reqRole  The role to remove the user from.
	 * @return  Returns a vector of user names that were not successfully removed, if any.
	 *
	 */
	public Vector removeUsersFromRole(Vector reqUserNames, 
							  String reqRole)
	{
	  // Null or empty input returns an empty vector, so the caller sees nothing as failed and no
	  // file is written.
	  if ((reqUserNames == null) || (reqUserNames.isEmpty()))
	  		return new Vector(0);

	  if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole).append(". Cannot do remove users.").toString());		  		
	  		Vector vecClone = (Vector) reqUserNames.clone();
	  		return vecClone;	  		
  		} 
  	   else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Can not remove users in role ").append(reqRole).toString());		  		
	  		Vector vecClone = (Vector) reqUserNames.clone();
	  		return vecClone;	  		
	  }	  


	  Vector vector;	  
	  if (reqRole.equals(OD_ADMIN))
	  {
	  		// What counts as a failure, such as a name not in the role, is decided by the role's
	  		// removeUsers.
	  		vector = fODAdminRole.removeUsers(reqUserNames);
			fODAdminRole.writeRoleDBFile(false);
	  }
	  else if (reqRole.equals(OD_USER))
	  {
	  		vector = fODUserRole.removeUsers(reqUserNames);
			fODUserRole.writeRoleDBFile(false);
	  }
	  else
	  		vector = (Vector)reqUserNames.clone();
	    
	  return vector;			
	}	

	
	
	public Vector getUserNamesInRole(String reqRole)
	{
   	 if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole).append(". Cannot get users in role.").toString());		  		
	  		return new Vector(0);			
  		} 
	  else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Cannot get users in role ").append(reqRole).toString());		  		
	 	  	return new Vector(0);		
	  }	  
	  
	  Vector userNames;	  
	  // The vector comes straight from the role's getUserNames and is returned as is.
	  if (reqRole.equals(OD_ADMIN))
	  		userNames =  fODAdminRole.getUserNames();

	  else if (reqRole.equals(OD_USER))
	       userNames = fODUserRole.getUserNames();
	   else
	    	userNames = new Vector(0);

	   return userNames;		
	}



        public boolean isUserNameInRole(String reqUserName, String reqRole)
        {
   	 // Same check order as the other single-user methods: name, role, then fValid.
   	 if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log(new StringBuffer().append("**ERROR: user name is null or blank. Cannot search user in ").append(reqRole).append(" role.").toString());		  		
	  		return false;	  		
  		}         
   	 else if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole).append(". Cannot get search user ").append(reqUserName).toString());		  		
	  		return false;			
  		} 
	  else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Cannot search for user ")
	  								.append(reqUserName).append(" in role ").append(reqRole).toString());		  		
	 	  	return false;		
	  }	  
	  
	  boolean userInRole;	  
	  if (reqRole.equals(OD_ADMIN))
	  		userInRole =  fODAdminRole.isUserInRole(reqUserName);

	  else if (reqRole.equals(OD_USER))
	        userInRole = fODUserRole.isUserInRole(reqUserName);
	   else
	    	return false;

	   return userInRole;		
	}


	
	/**
	 * Returns a vector of role names (Strings) to which a user has been assigned.
	 * @param   reqUserName   The name of the user to get roles for.
	 * @return  Returns a vector containing the role names to which user has been assigned.
	 *                   Returns an empty vector if no roles are assigned or an error condition exists.
	 *
	 */	
	 
	 public Vector getRoleNamesForUser(String reqUserName)
	{
	  if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log("**ERROR: user name is null or blank. Cannot get roles for user.");		  		
	  		return new Vector(0);	  		
  		}  	  
	  else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Cannot get roles for user ").
	  										append(reqUserName).toString());		  		
	  		return new Vector(0);	  		
	  }

	  // Both databases are checked independently, so a user in both gets [od-admin, od-user] in
	  // that order, and a user in neither gets an empty vector.
	  Vector vec = new Vector(2); 	
	  if (fODAdminRole.isUserInRole(reqUserName))
	  	vec.add(OD_ADMIN);
	  if (fODUserRole.isUserInRole(reqUserName))
	  	vec.add(OD_USER);
	  return vec;	
	}		
	
	public Vector getODRoleNames()
	{
	  // A new vector is built on each call, so callers may change it freely.
	  Vector vec = new Vector(2); 	
	  vec.add(OD_ADMIN); 	  
	  vec.add(OD_USER);
	  return vec;	
	}	
	
	
	/**
	 * Update deployments for a user, either add or removes based on 3rd parm
	 * @param reqUserName   The user name that you will be associate or dis-associate to a deployment.
	 * @param deploy  The deploy name to associate and dis-associate.
	 * @param action     Add or Remove.
	 * @param deployTree Deploy tree that will contain deploys vector.
	 * @return    Returns true if successful, otherwise returns false.
     *
	 */
	public boolean updDeployForUser(String reqUserName, 
	                                      		   String deploy, 
	                                      		   String action,
	                                      		   String deployTree)
    {
      // The action is matched ignoring case and replaced by the constant itself, so the role
      // always sees canonical casing. An unrecognized action returns false before any other check
      // and without logging.
      if (action.equalsIgnoreCase(TODUserData501.ADD))
   	  	action = TODUserData501.ADD;
   	  else if (action.equalsIgnoreCase(TODUserData501.REMOVE))
   	  	action = TODUserData501.REMOVE;
   	  else
   	  	return false;
      
      if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log("**ERROR: user name is null or blank. Cannot update deployment for user.");		  		
	  		return false;	  		
 	 	}
   	  else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid. Cannot update deployment for user ").append(reqUserName).toString());		  		
	  		return false;	  		
	  }

	   // Only the od-user database is consulted; role membership, deploy and deployTree are not
	   // checked here and are passed on unchanged.
	   boolean result = fODUserRole.updDeployForUser(reqUserName, deploy, action, deployTree);
	   fODUserRole.writeRoleDBFile(false);
	  return result;	  
   }	
   
   
   
	public Vector updDeploysForUser(String reqUserName, 
	                          		   		   Vector deploys, 
	                          		   		   String action,
	                          		   		   String deployTree)
    {
      // Same action normalization as updDeployForUser, but failures return a copy of the
      // deployments, meaning all of them failed.
      if (action.equalsIgnoreCase(TODUserData501.ADD))
   	  	action = TODUserData501.ADD;
   	  else if (action.equalsIgnoreCase(TODUserData501.REMOVE))
   	  	action = TODUserData501.REMOVE;
   	  else
   	  {
	   	Vector vecClone = (Vector) deploys.clone();
	   	return vecClone;
	   }   	  	
      if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log("**ERROR: user name is null or blank. Cannot update deployments for user.");		  		
	  		Vector vecClone = (Vector) deploys.clone();
	  		return vecClone;			
	  }
	  else if (deploys == null)
	  		return new Vector(0);
      else if (!fValid)
	  {
	  		log(new StringBuffer().append("**ERROR: server security component is invalid.").
	  									append("  Cannot update deployments for user.").toString());
	  		Vector vecClone = (Vector) deploys.clone();
	  		return vecClone;			
	  }

	   // The role returns the deployments it could not add or remove; the file is then written
	   // without force.
	   Vector vecFailed = fODUserRole.updDeploysForUser(reqUserName, deploys, action, deployTree);
	   fODUserRole.writeRoleDBFile(false);
	   return vecFailed;	  
   }	
   
   
   
    /**
	* Returns a vector of allowed deployment names.
    * @param  reqUserName  The user.
	*  @param  deployTree The deploy tree that holds the Deploy available tree.
	*  @return  Vector containing allowed deployments for the user.
	*/
	
	public Vector getAllowDeploysForUser(String reqUserName, String deployTree)
    {
   	  if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log("**ERROR: user name is null or blank. Cannot get deployments for user.");		  		
	  		return new Vector(0);
	  		
  		} 	  
	  else if (!fValid)
	  {
	  		log("**ERROR: server security component is invalid. Cannot get deployments for user.");		  		
	  		return new Vector(0);	  		
	  }

	   // Only the od-user database is asked, so an od-admin-only user gets whatever that database
	   // holds for the name.
	   Vector vec = fODUserRole.getAllowDeploysForUser(reqUserName, deployTree);
       return vec;	  
	}
	

	/**
	* Is deploy allow for user.
	* @param  reqUserName The user.
	* @param  reqRole     The role to check.  od-admin is always allowed,
	*            				 od-user is checked against the user's deployments.
	*  @param deploy       The deployment name.
	*  @param  deployTree  The deploy tree that holds the Deploy available tree.
	*  @return  Returns true if the deployment is allowed for the user, otherwise returns false.
	*/
	public boolean isDeployAllowForUser(String reqUserName, 
			       	  			 						String reqRole, 
			       	  			 						String deploy,
			       	  			 						String deployTree)
	{
	   // Checks run in order: user name, role name, deployment name, then fValid.
	   if (TSecureUtil.ckNullEmpty(reqUserName))
	  {
	  		log("**ERROR: user name is null or blank. Cannot check if user has deployment.");		  		
	  		return false;	  		
  	   }
	   else if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole)
	  									.append("Cannot check if user has deployment.").toString());		  		
	  		return false;			
 	     }
	  	else if ((deploy == null) || (deploy.length() == 0))
	  {
	  		log("**ERROR: deployment name is null or blank. Cannot check if user has deployment.");		  		
	  		return false;	  		
  		} 
	  else if (!fValid)
	  {
	  		log("**ERROR: server security component is invalid. Cannot check if user has deployment.");		  		
 		  	return false;	  		
 	  }


	  boolean result;	  
	  // od-admin returns true without reading any database, so reqRole alone decides; membership
	  // of reqUserName in od-admin is not verified here.
	  if (reqRole.equals(OD_ADMIN))
	  		result = true;  //od-admin is allowed every deployment
	  else if (reqRole.equals(OD_USER))		
		result = fODUserRole.isDeployAllowForUser(reqUserName, deploy, deployTree);
	  else
	    	result = false;
	    
	  return result;			
	}
	
	public boolean isRoleDBValid()
	{
		return isValid();
	}
	


	/**
	 * Writes both databases through the two-argument form with force false.
	 */
	public boolean writeRoleDBFile()
	{
		writeRoleDBFile(false, ALL_ROLES);
		return true;
	}
	


	/**
	 * role selects od-admin, od-user or ALL_ROLES for both; any other string writes nothing and
	 * returns true. A skipped role counts as success, so the result is false only when an
	 * attempted write reports false.
	 */
	public boolean writeRoleDBFile(boolean force, String role)
	{
		if (!fValid)
		{
			log("**ERROR: server security component is invalid. Can not write role database.");		  		
			return false;
		}
		
		boolean result1;
		boolean result2;
		result1 = true;
		result2 = true;
		
		if (role.equals(TDeploySvrSecure.OD_ADMIN)
		 	|| role.equals(TDeploySvrSecure.ALL_ROLES))
		 	{
				result1 = fODAdminRole.writeRoleDBFile(force);
		 	}		

		if (role.equals(TDeploySvrSecure.OD_USER)
			|| role.equals(TDeploySvrSecure.ALL_ROLES))
				result2 = fODUserRole.writeRoleDBFile(force);		

		if (result1 && result2)
				return true;
		else
		{
			return false;
		}			
	}



	
   	/**
   	 * Uses the same selection as writeRoleDBFile, but never checks fValid; any unrecognized role
   	 * reads nothing and returns true.
   	 */
   	public boolean readRoleDBFile(boolean force, String role)
   	{
		boolean result1;
		boolean result2;
		result1 = true;
		result2 = true;
		
		if (role.equals(TDeploySvrSecure.OD_ADMIN)
		 	|| role.equals(TDeploySvrSecure.ALL_ROLES))
		 	{
				result1 = fODAdminRole.readRoleDBFile(force);
		 	}		

		if (role.equals(TDeploySvrSecure.OD_USER)
			|| role.equals(TDeploySvrSecure.ALL_ROLES))
				result2 = fODUserRole.readRoleDBFile(force);	

		if (result1 && result2)
				return true;
		else
		{
			return false;
		}			

	}	
	
	
	
	public String getRoleDBReportToString(String reqRole)
	{
	  // Returns null rather than an empty string for an invalid role or component, so callers must
	  // check for null.
	  if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole)
	  									.append(". Cannot create role database report.").toString());		  		
	  		return null;			
	   }
	   else if (!fValid)
	  {
	  		log("**ERROR: server security component is invalid. Cannot create role database report.");		  		
		  	return null;	  		
	  }
	  
	  
	  String s;	  
	  if (reqRole.equals(OD_ADMIN))
	     s = fODAdminRole.entireRoleDBToString();
	  else if (reqRole.equals(OD_USER))
	     s = fODUserRole.entireRoleDBToString();
	   else
	    s = null;
	    
	  return s;			
	}		
	
	
	
	public boolean getRoleDBReportToTextfile(String reqRole)
	{
	  if (!isRoleValid(reqRole))
	  {
	  		log(new StringBuffer().append("**ERROR: invalid role ").append(reqRole).append(". Cannot create role database report to file.").toString());		  		
	  		return false;			
	   }
	    else if (!fValid)
	  {
	  		log("**ERROR: server security component is invalid. Cannot create role database report to file");		  		
	  		return false;	  		
	  }
	  
	  boolean result = false;	  
	  // Returns true once the role's file dump returns; nothing from the dump itself is checked.
	  if (reqRole.equals(OD_ADMIN))
	  {
	     fODAdminRole.entireRoleDBToFile();
	     result = true;
	  }
	  else if (reqRole.equals(OD_USER))
	  {
	     fODUserRole.entireRoleDBToFile();
	     result = true;
	  }
	  else
	    return false;
	    
	  return result;			
  }			

}

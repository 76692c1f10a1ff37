package com.melvaza.deploy.secure;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Vector;

/**
 *  The user and role database is comprised of a number of role records, one
 *  per role. Each role record is backed up by a serialized Java
 *  object database stored in a separate file.
 *  Upwardly compatible User and role databases: TRole is upwardly compatible
 *  with version 5.0.0 User and Role databases. 
 */
abstract class TRole
{

    private ObjectStreamClass fTRoleDBClass = null;
    private ObjectStreamClass fTRoleDataClass = null;
    private ObjectStreamClass fTODAdminDataClass = null;
    private ObjectStreamClass fTODUserDataClass = null;
    private ObjectStreamClass fTRoleDBVersionClass = null;
    private ObjectStreamClass fTRoleDB501Class = null;
    private ObjectStreamClass fTRoleData501Class = null;
    private ObjectStreamClass fTODAdminData501Class = null;
    private ObjectStreamClass fTODUserData501Class = null;
    private ObjectStreamClass fReadTRoleDBClass = null;
    private ObjectStreamClass fReadTRoleDataClass = null;
    private ObjectStreamClass fReadTODAdminDataClass = null;
    private ObjectStreamClass fReadTODUserDataClass = null;
    private ObjectStreamClass fReadTRoleDBVersionClass = null;
    private ObjectStreamClass fReadTRoleDB501Class = null;
    private ObjectStreamClass fReadTRoleData501Class = null;
    private ObjectStreamClass fReadTODAdminData501Class = null;
    private ObjectStreamClass fReadTODUserData501Class = null;
    protected String fRoleName = null;
    protected String fRoleFileName = null;
    protected String fRoleFileDir = null;
    protected String fRoleFilePathName = null;
    protected String fRoleFilePathName500 = null;
    protected int fRoleDBMonitorInv;
    protected TRoleDBVersion fRoleDBVersion = null;
    protected TRoleDB501 fRoleDB = null;
    protected TRoleDB fRoleDB500 = null;
    protected boolean fValid = false;
    protected boolean fRoleDBInitFromFile;
    // Counter for number of changes made to database. Used to determine
    // if database file needs to be updated. 
    protected int fRoleDBChangeCounter = 0;
    
    private boolean needWriteRoleDB = false;
    
    static Class class$com$melvaza$deploy$secure$TRoleDB;
    static Class class$com$melvaza$deploy$secure$TRoleData;
    static Class class$com$melvaza$deploy$secure$TODAdminData;
    static Class class$com$melvaza$deploy$secure$TODUserData;
    static Class class$com$melvaza$deploy$secure$TRoleDBVersion;
    static Class class$com$melvaza$deploy$secure$TRoleDB501;
    static Class class$com$melvaza$deploy$secure$TRoleData501;
    static Class class$com$melvaza$deploy$secure$TODAdminData501;
    static Class class$com$melvaza$deploy$secure$TODUserData501;

    /**
     * Constructor of TRole.
     *
     * @param   roleParms  a set of parameters for initializing role DB.
     *
     */
    public TRole( TRoleParms roleParms )
    {
        initialize( roleParms,  null, 0, false );
    }
    /**
     * Constructor of TRole.
     *
     * @param   roleParms  a set of parameters for initializing role DB.
     * @param   bootUserEntries a vector of TRoleEntry501 objects to add
     *                          to this role's db after it is created.
     * @param   numDefUsers the number of non-bootstrap users.
     */
    public TRole( TRoleParms roleParms, Vector bootUserEntries, int numDefUsers )
    {
        initialize( roleParms, bootUserEntries, numDefUsers, true );
    }

    // private common initaliziation routine to be called by constructors.
    private void initialize( TRoleParms roleParms, Vector bootUserEntries, 
                             int numDefUsers, boolean doAddUser )
    {
        // This is reset first so that every early return leaves the role invalid, and fRoleDB
        // stays null in that case.
        fValid = false;
        if ( TSecureUtil.ckNullEmpty(roleParms.getRoleName()) )
        {
            TDeploySvrSecure.log( 
                " **ERROR** Create role DB failed. " +
                "Got a null or empty role name."  );
            fValid = false;
            return;
        }
        else
        {
            fRoleName = roleParms.getRoleName();
        }
        if ( TSecureUtil.ckNullEmpty(roleParms.getRoleFileName()) )
        {
            // The file name defaults to the role name and the directory to "db" under the install
            // home. For example, role "admin" with home "/opt/x" gives "/opt/x/db/admin", with the
            // backup at "/opt/x/db/admin-500".
            fRoleFileName = fRoleName;
        }
        else
        {
            fRoleFileName = roleParms.getRoleFileName();
        }
        if ( TSecureUtil.ckNullEmpty(roleParms.getRoleFileDir()))
        {
            String odInstHome = TDeploySvrSecure.getOdInstHome();
            fRoleFileDir = odInstHome + File.separator + "db";
        }
        else
        {
            fRoleFileDir = roleParms.getRoleFileDir();
        }
        fRoleFilePathName = 
            fRoleFileDir + File.separator + fRoleFileName;
        // The "-500" path receives only the backup written by writeRoleDBFile500; it is never read
        // here.
        fRoleFilePathName500 = fRoleFilePathName + "-500";
        fRoleDBMonitorInv = roleParms.getRoleDBMonitorInv();
        // Get object serialization ObjectStreamClass's for
        // current versions of role DB components. 
        getObjectStreamClasses();
        File roleFile = new File( fRoleFilePathName );
        if ( roleFile.exists() )
        {
            // The role db is present in file, so read it in. The
            // result is that fRoleDB is the role DB as it
            // is defined in the compiled classes.
            fRoleDBInitFromFile = true;
            // fValid is still false here, so the 5.0.0 conversion inside readRoleDBFile must go
            // through addConvertUser, which skips the fValid check; addUser would refuse every
            // entry at this point.
            boolean res = readRoleDBFile( true );
            if (!res )
            {
                // On a failed read, fRoleDB is not used further and every guarded method returns
                // its invalid result.
                fValid = false;
                return;
            }
            else
            {
                fValid = true;
            }
            // if role name and/or file name and or dir name from property
            // file is not the same as score of record for role DB, then
            // update role DB.
            if ( ! fRoleDB.getRoleName().equals(fRoleName) )
            {
                fRoleDB.setRoleName(fRoleName);
                needWriteRoleDB = true;
            }
            if ( ! fRoleDB.getRoleFileName().equals(fRoleFileName) )
            {
                fRoleDB.setRoleFileName(fRoleFileName);
                needWriteRoleDB = true;
            }
            if ( ! fRoleDB.getRoleFileDir().equals(fRoleFileDir) )
            {
                fRoleDB.setRoleFileDir(fRoleFileDir);
                needWriteRoleDB = true;
            }
            
            // Add bootstrap user if it does not exist in database.
            int startPoint = numDefUsers;
            boolean deleteUserFlag = false;
            String firstName = null;
            String secondName = null;
            // Bootstrap entries are ordered with the default users first. When numDefUsers is 0,
            // indices 0 and 1 are treated as the default users and index 2 as the first
            // non-default one.
            if ( doAddUser && 
                 bootUserEntries != null && bootUserEntries.size() > numDefUsers)
            {
                // If any of the default bootstrap users exists, remove
                // them. Otherwise no need to remove these users.
                // numDefUsers is 0 only if user is not requesting adding
                // default OD users. We only remove default users that
                // are present in the database here. 
                // Note: default users' entry locates before the non-default
                //       users entries in the vector of bootUserEntries.
                if (numDefUsers == 0)
                {
                    for (int i = numDefUsers; i < 2; i++)
                    {
                        // Get only those user names in the range for deletion.
                        deleteUserFlag = true;
                        // A default user whose key equals the first non-default entry's key is
                        // kept, because that same user is wanted in the role.
                        if (bootUserEntries.size() > 2)
                        {
                            // If these users are the same user,
                            // then do not do a delete.
                           firstName = 
                              ((TRoleEntry501)bootUserEntries.get(i)).getUserNameKey();
                           secondName = 
                              ((TRoleEntry501)bootUserEntries.get(2)).getUserNameKey();
                           if (firstName.equals(secondName))
                           {
                              deleteUserFlag = false;
                           }
                           else
                           {
                              deleteUserFlag = true;
                           }
                        }
                        else
                        {
                           deleteUserFlag = true;
                        }
                        if (deleteUserFlag)
                        {
                           TRoleEntry501 roleEntry = 
                              (TRoleEntry501)bootUserEntries.get(i);
                           String userNameKey = roleEntry.getUserNameKey();
                           String userName = 
                              roleEntry.getUserData().getUserNameNotKey();
                           if (isUserInRole(userNameKey) )
                           {
                              TDeploySvrSecure.log(
                                 "Default Bootstrap user " +
                                 userName + " (key=" +
                                 userNameKey + ") exists in " +
                                 fRoleName + " role." );
                              if ( !removeUser( userNameKey ) )
                              {
                                 TDeploySvrSecure.log(
                                    "**ERROR** Failed to remove default bootstrap user " +
                                    userName + " (key=" +
                                    userNameKey + ") from " +
                                    fRoleName + " role." );
                              }
                              else
                              {
                                 needWriteRoleDB = true;
                                 TDeploySvrSecure.log(
                                    "Successfully removed default bootstrap user " +
                                    userName + " (key=" +
                                    userNameKey + ") from " +
                                    fRoleName + " role." );
                              }
                           }
                           else
                           {
                              // Do Nothing.
                              TDeploySvrSecure.log(
                                 "Default Bootstrap user " +
                                 userName + " (key=" +
                                 userNameKey + ") already" +
                                 " not in " + fRoleName + " role." );
                           }
                       }
                     }
                     // With numDefUsers 0, the two default entries are never added. Adding starts
                     // at the first non-default entry.
                     startPoint = 2;   
                }
                else
                {
                   // Add all default bootstrap users that are not present
                   // in the database here.
                    startPoint = numDefUsers;
                }
                for ( int i = startPoint; i < bootUserEntries.size(); i++ )
                {
                    TRoleEntry501 roleEntry = 
                        (TRoleEntry501)bootUserEntries.get(i);
                    if ( TSecureUtil.ckNullEmpty( roleEntry.getUserNameKey()) ||
                       roleEntry.getUserData() == null )
                    {
                        TDeploySvrSecure.log(
                            "**ERROR: user data is null or user name is null or blank. "
                             + "Cannot do add user to " + fRoleName + " role." );
                    }
                    else
                    {
                       String userNameKey = roleEntry.getUserNameKey();
                       String userName = 
                          roleEntry.getUserData().getUserNameNotKey();
                       // Existing users are skipped, not re-added, so rerunning startup with the
                       // same entries changes nothing and does not trigger a rewrite.
                       if (isUserInRole(userNameKey) )
                       {
                          TDeploySvrSecure.log( "Bootstrap user " + userName +
                             " (key=" + userNameKey + ") already exist in " +
                             fRoleName + " role, no need to add." );
                       }
                       else if ( !addUser(roleEntry) )
                       {
                          TDeploySvrSecure.log(
                             "**ERROR** Failed to add bootstrap user " +
                             userName + " (key=" + userNameKey + ") to " +
                             fRoleName + " role." );
                       }
                       else
                       {
                          // The file is rewritten only if at least one rename, removal or addition
                          // succeeded.
                          needWriteRoleDB = true;
                          TDeploySvrSecure.log(
                               "Successfully added bootstrap user " +
                               userName + " (key=" + userNameKey + ") to " +
                               fRoleName + " role." );
                       }
                    }
                } // for each user to add.
           } // if doAdd.
           // If any of the changes was made, then update role DB file.
           if (needWriteRoleDB)
           {
              // writeRoleDBFile logs its own failure, and fValid stays true because the in-memory
              // database is still usable.
              res = writeRoleDBFile( true );
              if ( !res )
              {
              }
           }
        } // roleDB file exists.
        else
        {
            // The role database file does not exist, so create
            // an empty role database.
            fRoleDBInitFromFile = false;
            fRoleDB = new TRoleDB501( fRoleName, fRoleFileName,
                fRoleFileDir, TDeploySvrSecure.fgRoleDBVersion);
            // fgRoleDBVersion is static in TDeploySvrSecure, so setting it here changes the
            // version seen by every role, not just this one.
            TDeploySvrSecure.fgRoleDBVersion = TDeploySvrSecure.ODROLEV501;
            fRoleDBVersion = new TRoleDBVersion(TDeploySvrSecure.fgRoleDBVersion);
            TDeploySvrSecure.log( "Successfully created new database for role " +
                fRoleName );
            fValid = true;
            int startPoint = 0;
            // Add bootstrap user if it does not exist in database.
            if ( doAddUser && 
                 bootUserEntries != null && bootUserEntries.size() > 0 )
            {
                // If none of the default bootstrap users exists, do not add
                // them. Otherwise add all users in the vector.
                if (numDefUsers == 0)
                {
                    startPoint = 2; 
                    TDeploySvrSecure.log( "Not adding default bootstrap users to " +
                        fRoleName + " role."  );
                }
                else
                {
                    startPoint = 0;
                    TDeploySvrSecure.log( "Will add default bootstrap users to " +
                        fRoleName + " role."  );
                }
                for ( int i = startPoint; i < bootUserEntries.size(); i++ )
                {
                    TRoleEntry501 roleEntry = 
                        (TRoleEntry501)bootUserEntries.get(i);
                    if ( TSecureUtil.ckNullEmpty( roleEntry.getUserNameKey()) ||
                       roleEntry.getUserData() == null )
                    {
                        TDeploySvrSecure.log(
                            "**ERROR: user data is null or user name is null or blank. "
                             + "Cannot do add user to " + fRoleName + " role." );
                    }
                    else
                    {
                       String userNameKey = roleEntry.getUserNameKey();
                       String userName = 
                          roleEntry.getUserData().getUserNameNotKey();
                       // There is no isUserInRole check because the database was created empty
                       // just above.
                       if ( !addUser(roleEntry) )
                       {
                          TDeploySvrSecure.log(
                             "**ERROR** Failed to add bootstrap user " +
                             userName + " (key=" + userNameKey + ") to " +
                             fRoleName + " role." );
                       }
                       else
                       {
                          TDeploySvrSecure.log(
                             "Successfully added bootstrap user " +
                             userName + " (key=" + userNameKey + ") to " +
                             fRoleName + " role." );
                       }
                    }
                }
            }
            // The file is written even when no users were added, so the next start finds it and
            // takes the read path.
            boolean res = writeRoleDBFile( true );
            if ( !res )
            {
               // Note: error is previously reported in writeRoleDBFile()
            }
        }
    }
        
    /**
     * Method getRoleName.
     *
     * @return  String,  the name of the role for which this TRole
     *          object was constructed.
     */
    public String getRoleName()
    {
        return fRoleName;
    }

    /**
     * Method getRoleFileName.
     *
     * @return  String,  the name of the file in which the role DB
     *          for this role is kept.
     */
    public String getRoleFileName()
    {
        return fRoleFileName;
    }

    /**
     * Method getRoleFileDir.
     *
     * @return  String, name of directory in which role db for this 
     *          role has been kept.
     */
    public String getRoleFileDir()
    {
        return fRoleFileDir;
    }
    /**
     * Method getRoleFilePathName.
     *
     * @return  String, name of path in which role db for this role 
     *          has been kept.
     */
    public String getRoleFilePathName()
    {
        return fRoleFilePathName;
    }

    /**
     * Method isValid.
     *
     * @return  boolean, true if database upon which this TRole object
     *          is based was constructed using valid parameters or was
     *          successfully initialized from file.
     */
    public boolean isValid()
    {
        return fValid;
    }

    /**
     * Method isRoleDBInitFromFile.
     *
     * @return  boolean, true if role database upon which this TRole object
     *          is based was initialized from file.
     */
    public boolean isRoleDBInitFromFile()
    {
        return fRoleDBInitFromFile;
    }

    /**
     * The counter counts calls, not successful changes. Callers increment it whether or not the
     * underlying add or remove succeeded.
     */
    protected void incrRoleDBCounter()
    {
        fRoleDBChangeCounter++;
    }

    /**
     * The counter is reset whenever the in-memory database matches the file, that is, after a full
     * read or write.
     */
    protected void resetRoleDBCounter()
    {
        fRoleDBChangeCounter = 0;
    }
    /**
     * Method getRoleDBCounter.
     *
     * This method returns counter for number of changes made to database.
     *
     */
    public int getRoleDBCounter()
    {
        return fRoleDBChangeCounter;
    }
    // This private method gets the ObjectStreamClass's for the classes
    // used in the role db. This is done to keep the version ID's for
    // the createion or conversion of the role db in a form accessible by
    // class name.
    private void getObjectStreamClasses()
    {
        fTRoleDBClass = ObjectStreamClass.lookup(
              class$com$melvaza$deploy$secure$TRoleDB == null ?
              (class$com$melvaza$deploy$secure$TRoleDB = class$( "com.melvaza.deploy.secure.TRoleDB" )) :
              class$com$melvaza$deploy$secure$TRoleDB );
        if (fTRoleDBClass != null)
        {
        }
        fTRoleDataClass = ObjectStreamClass.lookup(
            class$com$melvaza$deploy$secure$TRoleData == null ? 
            (class$com$melvaza$deploy$secure$TRoleData = class$( "com.melvaza.deploy.secure.TRoleData" )) :
            class$com$melvaza$deploy$secure$TRoleData );
        if (fTRoleDataClass != null)
        {
        }
        fTODAdminDataClass = ObjectStreamClass.lookup(
            class$com$melvaza$deploy$secure$TODAdminData == null ? 
             (class$com$melvaza$deploy$secure$TODAdminData = class$( "com.melvaza.deploy.secure.TODAdminData" )) :
             class$com$melvaza$deploy$secure$TODAdminData );
        if (fTODAdminDataClass != null)
        {
        }
        fTODUserDataClass = ObjectStreamClass.lookup(
            class$com$melvaza$deploy$secure$TODUserData == null ? 
             ( class$com$melvaza$deploy$secure$TODUserData = class$( "com.melvaza.deploy.secure.TODUserData" ) ) :
             class$com$melvaza$deploy$secure$TODUserData );
        if (fTODUserDataClass != null)
        {
        }
        
        // Now the TRoleDBVersion, TRoleDB501, TRoleData501, TODAdminData501,
        // and TODUserData501 objectStreamClasses.
        fTRoleDBVersionClass = ObjectStreamClass.lookup(
              class$com$melvaza$deploy$secure$TRoleDBVersion == null ?
              (class$com$melvaza$deploy$secure$TRoleDBVersion = class$( "com.melvaza.deploy.secure.TRoleDBVersion" )) :
              class$com$melvaza$deploy$secure$TRoleDBVersion );
        if (fTRoleDBVersionClass != null)
        {
        }
        fTRoleDB501Class = ObjectStreamClass.lookup(
              class$com$melvaza$deploy$secure$TRoleDB501 == null ?
              (class$com$melvaza$deploy$secure$TRoleDB501 = class$( "com.melvaza.deploy.secure.TRoleDB501" )) :
              class$com$melvaza$deploy$secure$TRoleDB501 );
        if (fTRoleDB501Class != null)
        {
        }
        fTRoleData501Class = ObjectStreamClass.lookup(
            class$com$melvaza$deploy$secure$TRoleData501 == null ?
            (class$com$melvaza$deploy$secure$TRoleData501 = class$( "com.melvaza.deploy.secure.TRoleData501" )) :
            class$com$melvaza$deploy$secure$TRoleData501 );
        if (fTRoleData501Class != null)
        {
        }
        fTODAdminData501Class = ObjectStreamClass.lookup(
            class$com$melvaza$deploy$secure$TODAdminData501 == null ? 
            (class$com$melvaza$deploy$secure$TODAdminData501 = class$( "com.melvaza.deploy.secure.TODAdminData501" )) :
            class$com$melvaza$deploy$secure$TODAdminData501 );
        if (fTODAdminData501Class != null)
        {
        }
        fTODUserData501Class = ObjectStreamClass.lookup(
            class$com$melvaza$deploy$secure$TODUserData501 == null ? 
             (class$com$melvaza$deploy$secure$TODUserData501 = class$( "com.melvaza.deploy.secure.TODUserData501" )) :
             class$com$melvaza$deploy$secure$TODUserData501 );
        if (fTODUserData501Class != null)
        {
        }
    }

    /**
     * Method writeRoleDBFile.
     *
     * Writes version 5.0.1 role DB to a serialized java object database
     * file. Always copies the entire fRoleDB to file.
     *
     * @param   force Boolean, not used; the entire db is always written.
     */
    public boolean writeRoleDBFile( boolean force )
    {
        boolean res;
        try
        {
            // FileOutputStream truncates an existing file when it is opened, so the previous
            // contents of the role file are gone from this point on.
            FileOutputStream fos = new FileOutputStream( fRoleFilePathName );
            ObjectOutputStream oos = new ObjectOutputStream( fos );
            // Get write lock.
            synchronized( fRoleDB )
            {
                // This order is the 5.0.1 file layout that readRoleDBFile reads back: version
                // descriptor, version object, four data descriptors, then the database. Reordering
                // these writes makes existing files unreadable.
                oos.writeObject( fTRoleDBVersionClass );
                oos.writeObject( fRoleDBVersion );
                oos.writeObject( fTRoleDB501Class );
                oos.writeObject( fTRoleData501Class );
                oos.writeObject( fTODAdminData501Class );
                oos.writeObject( fTODUserData501Class );
                oos.writeObject( fRoleDB );
                resetRoleDBCounter();
            } // synchronized
            oos.flush();
            oos.close();
            res = true;
            TDeploySvrSecure.log(
                 "Successfully updated role DB File: " + fRoleFilePathName );
        }
        catch (java.io.InvalidClassException invalidClassEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: InvalidClassException. Failed updating  role DB file " +
                fRoleFilePathName + "\n" + TLogUtil.stackTrace(invalidClassEx) );
            res = false;
        }
        catch (java.io.NotSerializableException notSerializableEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: NotSerializableException. Failed updating role DB file " +
                fRoleFilePathName + "\n" +
                TLogUtil.stackTrace(notSerializableEx) );
            res = false;
        }
        catch(java.io.IOException ioEx)
        {
            TDeploySvrSecure.log(
                "**ERROR: IOException. Failed updating role DB file " +
                fRoleFilePathName + "\n" + TLogUtil.stackTrace(ioEx)
                 );
            res = false;
        }
        return res;
    }
    
    /**
     * Method writeRoleDBFile500.
     *
     * Writes version 5.0.0 role DB to a serialized java object database
     * file. Always copies the entire fRoleDB500 to file.
     *
     */
    public boolean writeRoleDBFile500( )
    {
        boolean res;
        try
        {
            FileOutputStream fos = new FileOutputStream( fRoleFilePathName500 );
            ObjectOutputStream oos = new ObjectOutputStream( fos );
            // Get write lock.
            synchronized( fRoleDB500 )
            {
                // In the 5.0.0 layout there is no version object; the TRoleDB descriptor comes
                // first, which is what readRoleDBFile uses to detect this format.
                oos.writeObject( fTRoleDBClass );
                oos.writeObject( fTRoleDataClass );
                oos.writeObject( fTODAdminDataClass );
                oos.writeObject( fTODUserDataClass );
                oos.writeObject( fRoleDB500 );
            } // synchronized
            oos.flush();
            oos.close();
            res = true;
            TDeploySvrSecure.log(
                 "Successfully wrote backup copy of version 5.0.0 OpenDeploy role DB to file " + fRoleFilePathName500 );
        }
        catch (java.io.InvalidClassException invalidClassEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: InvalidClassException. Failed writing  role DB file " +
                fRoleFilePathName500 + "\n" + TLogUtil.stackTrace(invalidClassEx) );
            res = false;
        }
        catch (java.io.NotSerializableException notSerializableEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: NotSerializableException. Failed writing role DB file " +
                fRoleFilePathName500 + "\n" +
                TLogUtil.stackTrace(notSerializableEx) );
            res = false;
        }
        catch(java.io.IOException ioEx)
        {
            TDeploySvrSecure.log(
                "**ERROR: IOException. Failed writing role DB file " +
                fRoleFilePathName500 + "\n" +
                TLogUtil.stackTrace(ioEx)
                 );
            res = false;
        }
        return res;
    }

    /**
     * Method readRoleDBFile.
     *
     * Reads a version 5.0.0 or 5.0.1 role DB from a serialized
     * java object database file. A version 5.0.0 role DB is
     * backed up and converted to version 5.0.1 in fRoleDB.
     */
    public boolean readRoleDBFile( boolean force )
    {
        boolean res;
        try
        {
            FileInputStream fis = new FileInputStream( fRoleFilePathName );
            ObjectInputStream ois = new ObjectInputStream( fis );
            // First read in the version 5.0.0 or 5.0.1 ObjectStreamClass for the
            // TRoleDB
            fReadTRoleDBVersionClass  = (ObjectStreamClass)ois.readObject();
            // The first object in the file tells the two formats apart. A 5.0.1 file always starts
            // with the TRoleDBVersion descriptor, as written by writeRoleDBFile. A 5.0.0 file
            // starts with the TRoleDB descriptor, so that object is kept as fReadTRoleDBClass.
            if ( !fReadTRoleDBVersionClass.getName().equals("com.melvaza.deploy.secure.TRoleDBVersion"))
            {
                // This is a version 5.0.0 role DB
                TDeploySvrSecure.fgRoleDBVersion = TDeploySvrSecure.ODROLEV500;
                TDeploySvrSecure.log(
                    "Detected a version 5.0.0 role DB in file " + fRoleFilePathName );
                // Get the object class for the 5.0.0 TRoleDataClass, 
                // TODAdminDataClass, and TODUserDataClass
                fReadTRoleDBClass = fReadTRoleDBVersionClass;
                // The 5.0.0 layout is four descriptors followed by the TRoleDB object; these reads
                // must match that order.
                fReadTRoleDataClass  = (ObjectStreamClass)ois.readObject();
                fReadTODAdminDataClass  = (ObjectStreamClass)ois.readObject();
                fReadTODUserDataClass  = (ObjectStreamClass)ois.readObject();
                fRoleDB500 = (TRoleDB)ois.readObject();
                // The counter is reset under the lock of the object just read, so a completed read
                // starts with zero pending changes.
                synchronized( fRoleDB500 )
                {
                    resetRoleDBCounter();
                } // synchronized
                ois.close();
                res = true;
                TDeploySvrSecure.log(
                    "Successfully read version 5.0.0 role DB from file " + fRoleFilePathName );
                // The untouched 5.0.0 data is saved to the "-500" path before conversion, because
                // the conversion rewrites the original path in 5.0.1 format. A failed backup does
                // not stop the conversion.
                if ( !writeRoleDBFile500() )
                {
                }
                // Now convert to version 5.0.1 role DB.
                TDeploySvrSecure.log(
                    "Start converting version 5.0.0 role DB to version 5.0.1 for role " + 
                    fRoleName );
                convert500to501( );
                TDeploySvrSecure.log(
                    "Finish converting role DB to version 5.0.1 for role " + 
                    fRoleName );
                TDeploySvrSecure.fgRoleDBVersion = TDeploySvrSecure.ODROLEV501;
                fRoleDBVersion = new TRoleDBVersion(TDeploySvrSecure.fgRoleDBVersion);
                // After this write, later reads of this path take the 5.0.1 branch. The method
                // still returns true if this write fails, because the 5.0.0 data was read and
                // converted in memory.
                if ( !writeRoleDBFile( true ) )
                {
                    TDeploySvrSecure.log(
                        "ERROR: failed to write converted version 5.0.1 role DB to file " +
                        fRoleFilePathName );
                }
                else
                {
                    TDeploySvrSecure.log(
                        "Successfully wrote converted version 5.0.1 role DB to file " + 
                        fRoleFilePathName );
                }
            } // if version 5.0.0 role DB
            else
            {
               // This is a version 5.0.1 role DB.
               fRoleDBVersion  = (TRoleDBVersion)ois.readObject();
               if (fRoleDBVersion.getODRoleDBVersion().equals(TDeploySvrSecure.ODROLEV501) )
               {
                  TDeploySvrSecure.log(
                      "Detected a role DB in file " + fRoleFilePathName );
               }
               else
               {
                  // A 5.0.1 layout with any other version value is accepted and relabelled 5.0.1
                  // in memory only. The file keeps the old value until the next write.
                  TDeploySvrSecure.log(
                      "WARNING: Should have detected a version 5.0.1 role DB in file " + fRoleFilePathName +
                      " but didn't.\n" +
                      "Processing file as a version 5.0.1 role anyway.");
                  fRoleDBVersion.setODRoleDBVersion(TDeploySvrSecure.ODROLEV501);
               }
               TDeploySvrSecure.fgRoleDBVersion = TDeploySvrSecure.ODROLEV501;
               // The descriptors read from the file are kept only for toString; they are never
               // compared with the current classes.
               fReadTRoleDB501Class  = (ObjectStreamClass)ois.readObject();
               fReadTRoleData501Class  = (ObjectStreamClass)ois.readObject();
               fReadTODAdminData501Class  = (ObjectStreamClass)ois.readObject();
               fReadTODUserData501Class  = (ObjectStreamClass)ois.readObject();
               fRoleDB  = (TRoleDB501)ois.readObject();
               synchronized( fRoleDB )
               {
                   resetRoleDBCounter();
               } // synchronized
               ois.close();
               res = true;
               TDeploySvrSecure.log(
                  "Successfully read role DB from file " + fRoleFilePathName );
            } // else version 5.0.1 role DB.
           
        }
        catch (java.lang.ClassNotFoundException classNotFoundEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: ClassNotFoundException. Failed reading  role DB file " +
                fRoleFilePathName + "\n" + TLogUtil.stackTrace(classNotFoundEx) );
            res = false;
        }        
        catch (java.io.InvalidClassException invalidClassEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: InvalidClassException. Failed reading  role DB file " +
                fRoleFilePathName + "\n" + TLogUtil.stackTrace(invalidClassEx) );
            res = false;
        }
        catch (java.io.StreamCorruptedException streamCorruptedEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: StreamCorruptedException. Failed reading role DB file " +
                fRoleFilePathName + "\n" +
                TLogUtil.stackTrace(streamCorruptedEx) );
            res = false;
        }
        catch (java.io.OptionalDataException optionalDataEx )
        {
            TDeploySvrSecure.log(
                "**ERROR: OptionalDataException. Failed reading role DB file " +
                fRoleFilePathName + "\n" +
                TLogUtil.stackTrace(optionalDataEx) );
            res = false;
        }
        catch(java.io.IOException ioEx)
        {
            TDeploySvrSecure.log(
                "**ERROR: IOException. Failed reading role DB file " +
                fRoleFilePathName + "\n" +
                TLogUtil.stackTrace(ioEx)
                 );
            res = false;
        }
        return res;
    }
    
    /**
     * Method convert500to501.
     *
     * Converts 5.0.0 version role DB to 5.0.1 version format.
     * It is assumed that fRoleDB500 has been properly set to 
     * contain copy of old format role DB. A new fRoleDB is
     * created here and filled with the converted users.
     */
     public void convert500to501( )
     {
         // The new fRoleDB is built with the configured name, file and directory, not the ones
         // stored in the 5.0.0 file. fRoleName must therefore be set before readRoleDBFile is
         // called.
         fRoleDB = new TRoleDB501( fRoleName, fRoleFileName,
             fRoleFileDir, TDeploySvrSecure.ODROLEV501);
         // First get old format user names for entire role.
         Vector vec = fRoleDB500.getUserNames();
         // The role name decides the cast for every stored entry. The OD_USER role's data must be
         // TODUserData and every other role's must be TODAdminData, otherwise the cast throws
         // ClassCastException.
         if (fRoleName.equals(TDeploySvrSecure.OD_USER))
         {
             for ( int i = 0; i < vec.size(); i++ )
             {   
                 String userName = (String)vec.get(i);
                 TRoleData userData500 = fRoleDB500.getUserData( userName );
                 // The final argument is false for every converted user, in both the user and
                 // admin branches.
                 TRoleData501 userData501 = new TODUserData501((TODUserData)userData500,
                     userName, false );
                 TRoleEntry501 roleEntry501 = new TRoleEntry501( userName, userData501 );
                 addConvertUser(roleEntry501 );
             }
         }
         else
         {
             for ( int i = 0; i < vec.size(); i++ )
             {
                 String userName = (String)vec.get(i);
                 TRoleData userData500 = fRoleDB500.getUserData( userName );
                 TRoleData501 userData501 = 
                     new TODAdminData501((TODAdminData)userData500, userName, false );
                 TRoleEntry501 roleEntry501 = new TRoleEntry501( userName, userData501 );
                 addConvertUser(roleEntry501 );
             }
         }
     }
    /**
     * Method isUserInRole.
     *
     * Method to determine whether a user is registered with a 
     * role.
     *
     * @param  userName, A String, the name of the user to be checked.
     * @return boolean, true if user is in this role, false otherwise.
     *
     */
     public boolean isUserInRole( String userName )
     {
        boolean result;
        // Null and the literal "" are rejected before the validity check. When the role is
        // invalid, this returns false, the same as a user that is not found.
        if (userName == null || userName == "")
        {
            TDeploySvrSecure.log(
                "**ERROR: user name is null or blank. Cannot search for user." );
            return false;
        }
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Cannot search for user." );
            return false;
        }
        result = fRoleDB.isUserInRole( userName  );
        return result;
     }

    /**
     * Method addConvertUser.
     *
     *  This method is special in that it simply adds the users already in the 
     *  version 500 role DB to the version 501 role DB. It does not check
     *  whether the role database is valid.
     *
     * @param  roleEntry, A TRoleEntry501 object for the converted user.
     *
     * @return boolean,  TRUE if addition of user was successful, otherwise FALSE.
     */
    public boolean addConvertUser( TRoleEntry501 roleEntry) 
    {
        // This does not check fValid, because it is called during conversion before fValid is set.
        // Every call increments the counter, and the write after conversion resets it.
        boolean result;
        if ( TSecureUtil.ckNullEmpty( roleEntry.getUserNameKey()) || 
              roleEntry.getUserData() == null )
        {
            result = false;
            TDeploySvrSecure.log(
                "**ERROR: user data is null or user name is null or blank. "
                 + "Cannot do add convert user to " + fRoleName + " role." );
        }
        else
        {
            // get write lock
            synchronized( fRoleDB )
            {
               result = fRoleDB.addConvertUser( roleEntry );
               incrRoleDBCounter();
            } // synchronized
        }
        return result;
    }
    /**
     * Method addUser.
     *
     *  Add an entry to the role db for a user. The result of invoking
     *  this method is that an entry for the user will be added to
     *  the role database for this role. 
     *
     * @param  roleEntry, A TRoleEntry501 object.
     *
     * @return boolean,  TRUE if addition of user was successful, otherwise FALSE.
     */
    public boolean addUser( TRoleEntry501 roleEntry) 
    {
        boolean result;
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Can not add user." );
            return false;
        }
        if ( TSecureUtil.ckNullEmpty( roleEntry.getUserNameKey()) || 
              roleEntry.getUserData() == null )
        {
            result = false;
            TDeploySvrSecure.log(
                "**ERROR: user data is null or user name is null or blank. "
                 + "Cannot do add user to " + fRoleName + " role." );
        }
        else
        {
            // get write lock
            synchronized( fRoleDB )
            {
                TDeploySvrSecure.log(
                    "Add users to role " + fRoleName );
                // A duplicate key is handled by fRoleDB.addUser; this method only checks for a
                // non-blank key and non-null data.
                result = fRoleDB.addUser( roleEntry );
                incrRoleDBCounter();
            }
        }
        return result;
    }
    
    /**
     * Method addUsers.
     *
     *  Add a set of role entries to the role database for this role.
     *
     * @param  roleEntries, A Vector of TRoleEntry501 objects, one for each user
     *         whose associated role entry is to be added to fRoleDB.
     *
     * @return Vector,  the entries whose addition was not successful; all
     *         entries if the role database is invalid, empty if nothing was given.
     */
    public Vector addUsers( Vector roleEntries ) 
    {
        Vector vecFailed;
        // A null or empty input returns a new empty vector, meaning nothing failed.
        if (roleEntries == null || roleEntries.isEmpty() )
        {
            vecFailed = new Vector( 0 );
            return vecFailed;
        }
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Can not add users." );
            // When the role is invalid, every entry is reported as failed. The shallow clone lets
            // the caller change the result without changing its own input vector.
            vecFailed = (Vector)roleEntries.clone();
            return vecFailed;
        }
        
        // get write lock
        synchronized( fRoleDB )
        {
            TDeploySvrSecure.log(
                "Add users to role " + fRoleName );
            vecFailed = fRoleDB.addUsers( roleEntries );
            // The counter goes up by one per batch, not per entry.
            incrRoleDBCounter();
        }
        return vecFailed;
    }
    
    /**
     * Method removeUser.
     *
     *  Remove a specified user from the role entry database.
     *
     * @param  userName, A String, the name of the user to be removed
     *         from the database.
     *
     * @return boolean,  TRUE if removal of user was successful, otherwise FALSE.
     */
    public boolean removeUser( String  userName ) 
    {
        boolean result;
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Can not remove users." );
            return false;
        }
        if ( TSecureUtil.ckNullEmpty( userName))
        {
            result = false;
            TDeploySvrSecure.log(
                "**ERROR: user name is null or blank. "
                 + "Cannot do remove user from " + fRoleName + " role." );
        }
        else
        {
            // get write lock
            synchronized( fRoleDB )
            {
              TDeploySvrSecure.log(
                "Removing users from role " + fRoleName );
              // The result is whatever fRoleDB.removeUser reports. The counter is incremented even
              // when nothing was removed.
              result = fRoleDB.removeUser( userName );
              incrRoleDBCounter();
            }
        }
        return result;
    }
    
    /**
     * Method removeUsers.
     *
     *  Remove a specified set of users from the role entry database.
     *
     * @param  userNames, A Vector of String objects, each the name of a user whose
     *          role entry is to be removed the role user name/role database.
     *
     * @return Vector,  the users whose removal was not successful. 
     */
    public Vector removeUsers( Vector userNames ) 
    {
        Vector vecFailed;
        // A null or empty list is reported as complete success with an empty vector.
        if (userNames == null || userNames.isEmpty() )
        {
            // return zero-length vector to indicate successful complete execution. 
            vecFailed = new Vector( 0 );
            return vecFailed;
        }
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Can not remove users." );
            // When the role is invalid, every name is reported as failed, in a copy separate from
            // the caller's vector.
            vecFailed = (Vector)userNames.clone();
            return vecFailed;
        }
        // get write lock
        synchronized( fRoleDB )
        {
            TDeploySvrSecure.log( "Remove users from role " + fRoleName );
            vecFailed = fRoleDB.removeUsers( userNames );
            // This is one increment per batch of removals.
            incrRoleDBCounter();
        }
        return vecFailed;
    }

    /**
     * Method getUserNames.
     *
     * This method gets the names of all users in fRoleDB.
     */
    public Vector getUserNames( )
    {
        // When the role is invalid, this returns an empty vector, so callers cannot tell an
        // invalid role from one with no users.
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Can not get user naem." );
            return new Vector(0);
        }
        Vector vec = fRoleDB.getUserNames();
        return vec;
    }
    
    /**
     * Method getUserData.
     *
     * This method gets a user's data in fRoleDB.
     */
    protected TRoleData501 getUserData( String userName )
    {
        // Null and the literal "" are rejected with a null result, the same value returned when
        // the role is invalid.
        if (userName == null || userName == "")
        {
            TDeploySvrSecure.log(
                "**ERROR: user name is null or blank. "
                 + "Cannot do get user data from " + fRoleName + " role." );
            return null;
        }
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Cannot do get user data." );
            return null;
        }
        TRoleData501 userData = fRoleDB.getUserData( userName  );
        return userData;
    }

    /**
     * Method getUserData500.
     *
     * This method gets a user's data in fRoleDB500.
     */
    protected TRoleData getUserData500( String userName )
    {
        if (userName == null || userName == "")
        {
            TDeploySvrSecure.log(
                "**ERROR: user name is null or blank. "
                 + "Cannot do get user data from " + fRoleName + " role." );
            return null;
        }
        if ( !fValid )
        {
            TDeploySvrSecure.log(
                "**ERROR: " + fRoleName + " role database is invalid. " +
                "Cannot do get user data." );
            return null;
        }
        // fRoleDB500 is only assigned when a 5.0.0 file was read, so for a role loaded from a
        // 5.0.1 file or created new it is null.
        TRoleData userData = fRoleDB500.getUserData( userName  );
        return userData;
    }

    /**
     * Method entireRoleDBToString.
     *
     * Get the entire content of database as string
     */
    public String entireRoleDBToString( )
    {
        // This and entireRoleDBToFile do not check fValid; fRoleDB is null when initialization
        // failed on the role name or the read.
        return fRoleDB.entireRoleDBToString();
    }
    
    /**
     * Method entireRoleDBToFile.
     *
     * Write the entire content of database to file
     */
    public void entireRoleDBToFile( )
    {
        fRoleDB.entireRoleDBToFile( );
    }
    
    /**
     * Method toString.
     *
     * This method returns a String representation of a TRole object.
     *
     */
    public String toString()
    {
        // The read-in descriptors are null when they were not read, and concatenation prints them
        // as "null". The current descriptors are dereferenced directly.
        return "Valid: " + new Boolean( fValid ).toString() +
            ", RoleDBInitFromFile: " + new Boolean( fRoleDBInitFromFile ).toString() +
            "\nRole name: " + fRoleName + ", RoleFileName: " + fRoleFileName + "\nRoleFileDir: " +
            fRoleFileDir + "\nRoleFilePathName: " +
            fRoleFilePathName + "\nRoleFilePathName500: " + 
            fRoleFilePathName500 + "\nRoleDBVersion: " + fRoleDBVersion +
            "\nRoleDB(content not printed),RoleDB500(content not printed) " +
            "\nCurrent version 5.0.1 ObjectStreamClasses:\n" +
            fTRoleDBVersionClass.toString() + "\n" + fTRoleDB501Class.toString() + "\n" +
            fTRoleData501Class.toString() + "\n" + fTODAdminData501Class.toString() + "\n" +
            fTODUserData501Class.toString() + "\n" + 
            "\nCurrent version 5.0.0 ObjectStreamClasses:\n" +
            fTRoleDBClass.toString() + "\n" + fTRoleDataClass.toString() + "\n" +
            fTODAdminDataClass.toString() + "\n" + fTODUserDataClass.toString() + "\n" +
            "\nRead in version 5.0.1 ObjectStreamClasses:\n" +
            fReadTRoleDBVersionClass + "\n" + fReadTRoleDB501Class + "\n" +
            fReadTRoleData501Class + "\n" + fReadTODAdminData501Class + "\n" +
            fReadTODUserData501Class + "\n" +
            "\nRead in version 5.0.0 ObjectStreamClasses:\n" +
            fReadTRoleDBClass + "\n" +
            fReadTRoleDataClass + "\n" + fReadTODAdminDataClass +
            "\n" + fReadTODUserDataClass;
    }
    /*
     * Loads a class by name for the cached class fields above.
     */
    static Class class$( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // The checked ClassNotFoundException is turned into an Error so the lookup can be used
            // inside the field-caching expressions in getObjectStreamClasses.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
}

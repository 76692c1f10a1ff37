package com.melvaza.deploy.secure;

import java.util.Vector;

/********************************************************************************
 * a od-admin role entry contains the role's entry data
 * 
 */
public class TODAdminRole extends TRole {

    public TODAdminRole(TRoleParms parms) {
        super(parms);
    }

    /**
     * Boot user entries and the default-user count go straight to TRole; nothing admin-specific is
     * added.
     */
    public TODAdminRole(TRoleParms parms, Vector bootUserEntries, int numDefUsers) {
        super(parms, bootUserEntries, numDefUsers);
    }
}

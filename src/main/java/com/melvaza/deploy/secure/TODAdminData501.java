/*
 * Holds an admin role entry's data in the 5.0.1 format. All construction is passed to
 * TRoleData501, and the entry formats itself as its common role data behind an indent.
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;

/******************************************************************************************************************************
 * A TODAdminData501 entry contains the ta-admin od-role's entry data(OM Platform 5.0.1)
 */
public class TODAdminData501 extends TRoleData501 implements Serializable {

    /**
     * The UID comes from a shared TDeploySvrSecure constant, so changing that constant stops
     * earlier serialized entries from being read back.
     */
    static final long serialVersionUID = TDeploySvrSecure.ODSERIALV501;

    public TODAdminData501(String create_by_user, String user_name_not_key, boolean do_case_flag) {
        super(create_by_user, user_name_not_key, do_case_flag);
    }

    public TODAdminData501(String create_by_user) {
        super(create_by_user);
    }

    /**
     * A 5.0 entry's create date and creator are carried over, while the user name and case flag
     * come from the arguments.
     */
    public TODAdminData501(TODAdminData old_5_0_image_entry, String user_name_not_key, boolean do_case_flag) {
        super(
            old_5_0_image_entry.getCreateDate(),
            old_5_0_image_entry.getCreateByUser(),
            user_name_not_key,
            do_case_flag);
    }

    public String roleDataStr() {
        // toString returns this same text.
        return new StringBuffer().append(TRoleDB501.indent).append(roleCommonDataStr()).toString();
    }

    /**
    * @return a formated string of this role entry's data
    */
    public String toString() {
        return roleDataStr();
    }

}

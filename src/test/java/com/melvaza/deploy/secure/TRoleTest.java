/*
 * Checks user roles stored under a temporary folder. A user added to TODUserRole is found under
 * any letter case, with the name kept as given. A TODUserRole501 user granted SEND on "." may send
 * to "news". A role file holding other text leaves the role invalid. Each test builds TRoleParms
 * with the OD_USER role name, the folder path and 5.
 */
package com.melvaza.deploy.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TRoleTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addedUserIsFoundWhateverTheCase() throws Exception
	{
		TRoleParms parms = new TRoleParms(TDeploySvrSecure.OD_USER, null, tmp.getRoot().getPath(), 5);
		TODUserRole role = new TODUserRole(parms);

		assertTrue(role.addUser(new TRoleEntry501("Alice", new TODUserData501("root", new Vector(), new Vector()))));
		assertTrue(role.isUserInRole("ALICE"));
		assertEquals("Alice", role.getUserNames().get(0));
	}

	@Test
	public void rootGroupFromTheChooserAllowsATopLevelDeployment() throws Exception
	{
		TODUserRole501 role = new TODUserRole501(new TRoleParms(TDeploySvrSecure.OD_USER, null, tmp.getRoot().getPath(), 5));
		assertTrue(role.addUser(new TRoleEntry501("Alice", new TODUserData501("root", "Alice", false, new Vector(), new Vector()))));
		// "." is the top level, and SEND granted there is expected to cover "news".
		assertTrue(role.updDeployForUser("Alice", ".", TODUserData501.ADD, TODUserData501.SEND));
		assertTrue(role.isDeployAllowForUser("Alice", "news", TODUserData501.SEND));
	}

	@Test
	public void unreadableRoleFileLeavesTheRoleInvalid() throws Exception
	{
		// Puts text that is not a role file where the role looks for OD_USER in the folder, before
		// the role is built.
		java.nio.file.Files.write(new java.io.File(tmp.getRoot(), TDeploySvrSecure.OD_USER).toPath(), "not a role file".getBytes());
		assertFalse(new TODUserRole501(new TRoleParms(TDeploySvrSecure.OD_USER, null, tmp.getRoot().getPath(), 5)).isValid());
	}
}

/*
 * Stand-in for the TeamSite SCI client's sci (com.melvaza.sj100.sciface),
 * a JNI library talking to a TeamSite server that cannot be had.
 * Every session and object call answers kNotAvailable ("TeamSite not
 * available"); the small local parts (file permissions, object id
 * comparison, the TeamSite home) do their work.
 */
package com.melvaza.sj100.sciface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class sci {

	/** The error code every TeamSite call answers. */
	public static final int kNotAvailable = 1;

	public static int OpenSessionWithVersionPath(String vpath, String a, newsessioninfo info, int timeout,
			locator loc, String b, intResult errParse, intResult errLookup, session out) {
		return kNotAvailable;
	}

	public static int CloseSession(session sess) {
		return kNotAvailable;
	}

	public static int FindBranchByID(session sess, objid server, objid archive, objid id, branch out) {
		return kNotAvailable;
	}

	public static int GetErrorString(session sess, int locale, int err, StringBuffer out) {
		out.append("TeamSite server not available (SCI stand-in), code " + err);
		return 0;
	}

	public static int GetPath(session sess, objid server, objid archive, objid id, int fmt, boolean flag,
			StringBuffer out) {
		return kNotAvailable;
	}

	public static int LocateObjectWithVersionPath(session sess, String vpath, boolean flag, locator out,
			intResult errpos, intResult errparse) {
		return kNotAvailable;
	}

	public static int FindEditionByID(session sess, objid server, objid archive, objid id, edition out) {
		return kNotAvailable;
	}

	public static int GetNextEditionsByIDBatchLiteSimple(session sess, objid archive, objid branch,
			boolean inclusive, objid start, boolean reverse, int batchSize, intResult numOut, objid[] out) {
		return kNotAvailable;
	}

	public static boolean ObjidIsNil(objid id) {
		if (id == null || id.getId() == null)
			return true;
		for (byte b : id.getId())
			if (b != 0)
				return false;
		return true;
	}

	public static boolean ObjidIsEqual(objid a, objid b) {
		if (a == null || b == null)
			return a == b;
		return Arrays.equals(a.getId(), b.getId());
	}

	public static String sciJava_GetIWHome() {
		return System.getProperty("iw.home", "/iw-home");
	}

	/** Sets the POSIX permissions of path to the octal mode; 0 = done, -1 = failed. */
	public static int sciJava_ChangeFilePerms(String path, int mode) {
		PosixFilePermission[] bits = {
			PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
			PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
			PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };
		Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
		for (int i = 0; i < bits.length; i++)
			if ((mode & (1 << i)) != 0)
				perms.add(bits[i]);
		try {
			Files.setPosixFilePermissions(Paths.get(path), perms);
			return 0;
		} catch (UnsupportedOperationException e) {
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** There is no WORM storage: makes path read-only; 0 = done, -1 = failed. */
	public static int SunCISPerms(String path, long retentionEndEpochSeconds, int flags) {
		return new File(path).setReadOnly() ? 0 : -1;
	}
}

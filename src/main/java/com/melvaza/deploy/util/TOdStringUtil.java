package com.melvaza.deploy.util;

public class TOdStringUtil {
	/**
	 * Replace each occurence of oldStr with newStr in s.
	 */
	public static String replaceSubstring(String s, String oldStr, String newStr) {
		if (s == null) {
			return null;
		}
		// An empty oldStr would match at every index, so s is returned unchanged.
		if ((oldStr == null) || (oldStr.length() == 0)) {
			return s;
		}
		if (newStr == null) {
			newStr = "";
		}

		StringBuffer sb = new StringBuffer(s.length());
		char[] c1 = s.toCharArray();
		int s1pos = 0;
		int oLen = oldStr.length();
		int pos = 0;

		while (pos >= 0) {
			pos = s.indexOf(oldStr, s1pos); // find the occurence of oldStr in
			// s, begin at s1pos
			if (pos >= 0) {
				sb.append(c1, s1pos, (pos - s1pos)).append(newStr); // replace
				// old
				// with
				// new
			}
			else {
				// take rest of s
				sb.append(c1, s1pos, s.length() - s1pos);
			}

			// Scanning resumes past the match, so matches never overlap: "aaa" with "aa" replaced
			// by "b" gives "ba".
			s1pos = pos + oLen;
		}

		return sb.toString();
	}

	public static void main(String[] args) {
		String test1 = "foofoo" + "{IWODHOME}" + "junk" + "{ORIGNODE}";
		String test2 = TOdStringUtil.replaceSubstring(test1, "{IWODHOME}",
				"/usr/local");
		System.out.println(" String = " + test2);
		String test3 = TOdStringUtil.replaceSubstring(test2, "{ORIGNODE}",
				"testuser");
		System.out.println(" String = " + test3);
		// "{ORIGNODE1}" does not occur in test3, so it prints unchanged.
		String test4 = TOdStringUtil.replaceSubstring(test3, "{ORIGNODE1}",
				"testuser");
		System.out.println(" String = " + test4);

	}

}

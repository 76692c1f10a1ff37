/*
 * Wraps the repository's sci API as static calls. Each lookup borrows a session wrapper from one
 * shared pool and calls sci with output objects that sci fills. It turns any nonzero code into a
 * TSException, via thorwTSException, carrying the sci error text, and it returns the wrapper in a
 * finally block so the session goes back even on failure. Edition listing builds on branch lookups
 * and pages through sci in batches. Hex and byte-array helpers back TObjectInfo's string IDs, the
 * objid list helpers compare with sci.ObjidIsEqual, and install paths are derived from the sci
 * home directory and cached.
 */
package com.melvaza.deploy.archive;

import com.melvaza.sj100.sciface.branch;
import com.melvaza.sj100.sciface.edition;
import com.melvaza.sj100.sciface.intResult;
import com.melvaza.sj100.sciface.locator;
import com.melvaza.sj100.sciface.objid;
import com.melvaza.sj100.sciface.sci;
import com.melvaza.sj100.sciface.session;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TRepository
{
  private static String kIWHOME = null;
  private static String kIWPERL = null;
  private static String kIWWFT_COMPILE = null;
  /**
   * Uppercase digits indexed by nibble value, so getHexString emits uppercase hex.
   */
  private static final char HEX[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
 

  /**
   * One pool serves every method here. It pre-creates one session, allows at most 10 to be
   * borrowed at once, and makes get wait while all 10 are out, so each get must be paired with a
   * release.
   */
  private static TObjectPool TSciSessionFactory 
    = new TObjectPool(new TSciSessionFactory(), 
        null,                                     // session doesn't use args
        10,                                       // max sessions
        1,                                        // warm up
        -1,                                       // IdleTime (ignored)
        -1);                                      // max life (ignored)

  private static void thorwTSException(session sess, int err, String action, Vector argList) throws TSException
  {
    // Always throws, so code after a call to this method in a failure branch never runs. The
    // message comes from sci, or from the fallback in findSciErrorString.
    String errString = findSciErrorString(sess, err);
    throw new TSException(action, argList, err, errString);
  }

  public static branch getBranch(TObjectInfo tBranch) throws TSException, TPoolException
  {
    TSciSessionWrapper wrapper = null;
    try
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      session sess = wrapper.getSession();
      
      branch myBranch = new branch();
      // sci fills myBranch as an output argument and signals failure through the return code.
      int err = sci.FindBranchByID(sess, tBranch.getServerId(), tBranch.getArchiveId(), tBranch.getObjectId(),
          myBranch);
  
      if (err != 0)
      {
        Vector argList = new Vector();
        TTuple arg1 = new TTuple("branch", tBranch);
        argList.add(arg1);
        thorwTSException(sess, err, "FindBranchByID", argList);
      }
  
      return myBranch;
    }
    finally
    {
       if (wrapper != null)
       {
          TSciSessionFactory.release(wrapper);
       }
    }
  }

  public static String getPath(TObjectInfo objectInfo) throws TSException, TPoolException
  {
    TSciSessionWrapper wrapper = null;
    try
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      // The session is handed to the private overload, which keeps the borrow scoped to this one
      // call.
      return getPath(wrapper.getSession(), objectInfo);
    }
    finally
    {
      if (wrapper != null)
      {
        TSciSessionFactory.release(wrapper);
      }
    }
  }

  public static String findSciErrorString(session sess, int errcode)
  {
    StringBuffer buf = new StringBuffer();
    // If sci cannot produce a message, the caller still gets the numeric code; for example,
    // errcode 42 yields "Unknown error: 42".
    int result = sci.GetErrorString(sess, 0, errcode, buf);
    if (result != 0)
    {
      return "Unknown error: " + errcode;
    }
    else
    {
      return buf.toString();
    }
  }

  private static String getPath(session sess, TObjectInfo objectInfo) throws TSException
  {
    StringBuffer buffer = new StringBuffer();
    int err = sci.GetPath(sess, objectInfo.getServerId(), objectInfo.getArchiveId(), objectInfo.getObjectId(),
        5, false, buffer);

    if (err != 0)
    {
      Vector argList = new Vector();
      TTuple arg1 = new TTuple("object", objectInfo);
      argList.add(arg1);
      thorwTSException(sess, err, "GetPath", argList);
    }

    return buffer.toString();
  }

  public static TObjectInfo getBranchInfoFromVPath(String vpath) throws TSException, TPoolException
  {
    locator loc = lookupByVPath(vpath);
    // Uses the locator's branch field. getObjectInfoFromVPath below keeps the same server and
    // archive but takes the locator's objid field instead.
    return new TObjectInfo(loc.server, loc.archive, loc.branch);
  }

  public static TObjectInfo getObjectInfoFromVPath(String vpath) throws TSException, TPoolException
  {
    locator loc = lookupByVPath(vpath);
    return new TObjectInfo(loc.server, loc.archive, loc.objid);
  }

  public static locator lookupByVPath(String vpath) throws TPoolException, TSException
  {
    TSciSessionWrapper wrapper = null;
    try
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      return lookupByVpath(wrapper.getSession(), vpath);
    }
    finally
    {
      if (wrapper != null)
      {
        TSciSessionFactory.release(wrapper);
      }
    }
  }

  private static locator lookupByVpath(session sess, String vpath) throws TSException
  {
    locator loc = new locator();
    intResult errpos = new intResult();
    intResult errparse = new intResult();

    // errpos and errparse are output values that appear only in the log line below, not in the
    // thrown exception.
    int err = sci.LocateObjectWithVersionPath(sess, vpath, true, loc, errpos, errparse);
    if (err != 0)
    {
      TArchiveManager
          .logln("Error looking up branch " + vpath + ". Error Code " + err + " errpos=" + errpos.value + "; errparse="
              + errparse.value);

      Vector argList = new Vector();
      TTuple arg1 = new TTuple("vpath", vpath);
      argList.add(arg1);
      thorwTSException(sess, err, "LocateObjectWithVersionPath", argList);
    }

    return loc;
  }

  public static boolean isEdition(String vpath) throws TSException, TPoolException
  {
    // The path lookup runs before the try, so a path that cannot be resolved propagates its
    // TSException instead of returning false. Only a failed edition lookup maps to false.
    TObjectInfo objectInfo = getObjectInfoFromVPath(vpath);
    TSciSessionWrapper wrapper = null;

    try 
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      wrapper.getSession();
      // getEdition borrows its own session from the pool, so this method holds two sessions while
      // it runs.
      getEdition(objectInfo);
      return true;
    }
    catch (TSException tse)
    { 
      return false;
    }
    finally
    {
      if (wrapper != null)
      {
        TSciSessionFactory.release(wrapper);
      }
    }      
  }

  public static edition getEdition(TObjectInfo tObject) throws TPoolException, TSException
  {
    TSciSessionWrapper wrapper = null;
    try
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      edition ed = new edition();
      session sess = wrapper.getSession();
  
      int err = sci.FindEditionByID(sess, tObject.getServerId(), tObject.getArchiveId(), tObject.getObjectId(), ed);
      if (err != 0)
      {
        Vector argList = new Vector();
        TTuple arg1 = new TTuple("edition", tObject);
        argList.add(arg1);
        thorwTSException(sess, err, "FindEditionByID", argList);
      }
      return ed;
    }
    finally
    {
      if (wrapper != null)
      {
        TSciSessionFactory.release(wrapper);
      }
    }
  }

  public static objid getMostRecentEdition(TObjectInfo branchInfo) throws TPoolException, TSException
  {
    TSciSessionWrapper wrapper = null;
    try
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      branch br = new branch();

      session sess = wrapper.getSession();
      // This lookup only validates the branch ID; br is not read afterward.
      int result = sci.FindBranchByID(sess
          , branchInfo.getServerId()
          , branchInfo.getArchiveId()
          , branchInfo.getObjectId()
          , br);
      
      if (result != 0)
      {
        Vector argList = new Vector();
        TTuple arg1 = new TTuple("branch", branchInfo);
        argList.add(arg1);
        thorwTSException(sess, result,  "FindBranchByID", argList);
      }

      objid[] objIds = new objid[1];
      intResult numEditions = new intResult();

      // Asks for a single ID with no start edition and reverse order off; the method returns the
      // first slot of the one-element array.
      result = sci.GetNextEditionsByIDBatchLiteSimple(sess
          , branchInfo.getArchiveId() //archiveID
          , branchInfo.getObjectId()  //branchID
          , false  //inclusive
          , null   //startEId
          , false  //reverse search order
          , 1      //Batch Size
          , numEditions
          , objIds
      );
      
      if (result != 0)
      {
        Vector argList = new Vector();
        TTuple arg1 = new TTuple("branch", branchInfo);
        argList.add(arg1);
        thorwTSException(sess, result,  "GetNextEditionsByIDBatchLiteSimple", argList);
      }
     
      return objIds[0];
    }
    finally
    {
      if (wrapper != null)
      {
        TSciSessionFactory.release(wrapper);
      }
    }
  }

  /*
   * Returns the IDs of the editions following startEditionId on the branch,
   * or of all editions of the branch when startEditionId is null.
   */
  public static List getSuccessorEditionIDList(TObjectInfo branchInfo, objid startEditionId) throws TSException,
      TPoolException
  {
    TSciSessionWrapper wrapper = null;
    List editionObjidList = new ArrayList();

    // used to detect a start edition that is already the most recent one
    objid lastEditionID = getMostRecentEdition(branchInfo);
    
    // getMostRecentEdition, called just above, borrows and releases its own session before this
    // one is taken, so the two borrows never overlap.
    try
    {
      wrapper = (TSciSessionWrapper) TSciSessionFactory.get();
      branch myBranch = new branch();
      session sess = wrapper.getSession();
      int ret = sci.FindBranchByID(sess, branchInfo.getServerId(), branchInfo.getArchiveId(), branchInfo.getObjectId(), myBranch);
      if (ret != 0)
      {
        Vector argList = new Vector();
        TTuple arg1 = new TTuple("branch", branchInfo);
        argList.add(arg1);
        thorwTSException(sess, ret, "FindBranchByID", argList);
      }
      
      objid editionId = null; 
      // A non-null start is not itself added, so the result holds only later editions. An empty
      // list comes back when the start equals the edition that getMostRecentEdition reported. A
      // null start seeds the list with the branch's first edition.
      if (startEditionId != null)
      {
        editionId = startEditionId;
        if (compareByteArrays(startEditionId.getId(), lastEditionID.getId()))
        {
          // must be at the last edition already.
          return new ArrayList(0);
        }
      }
      else
      {
        editionId = myBranch.firstedition;
        editionObjidList.add(editionId);
      }

      intResult numEditions = new intResult();
      int batchSize = 128; 
      objid[] returnedIds = new objid[batchSize];

      // Each pass requests up to 128 IDs, inclusive of editionId, so the first returned ID
      // normally repeats the one just recorded. Example with 300 editions and a null start: the
      // seed plus 127 new IDs gives 128; the next batch, starting at edition 128, adds 127 for a
      // total of 255; the third batch of 46 adds 45 for 300 and stops because 46 is below 128.
      while(editionId != null && !sci.ObjidIsNil(editionId))
      {
        ret = sci.GetNextEditionsByIDBatchLiteSimple(sess,
                                                     branchInfo.getArchiveId(), // archiveID
                                                     branchInfo.getObjectId(),  // branchID
                                                     true,                      // 'inclusive
                                                     editionId,                 // start eid
                                                     true,                      // reverse search order
                                                     batchSize,                 // batch size
                                                     numEditions,               // actual num editions retrieved
                                                     returnedIds);              // editions
        if (ret == 2000)
        {
          // no more editions to fetch
          break;
        }
        if (ret != 0)
        {
          Vector argList = new Vector();
          TTuple arg1 = new TTuple("branch", branchInfo);
          argList.add(arg1);
          thorwTSException(sess, ret, "GetNextEditionsByIDBatchLiteSimple", argList);
        }

        for (int i = 0; i < numEditions.value; i++)
        {
          if (i == 0)
          {
            // skip the first result if it repeats the edition we started from,
            // as that one is already in our list
            if (!compareByteArrays(editionId.getId(), returnedIds[0].getId()))
            {
              editionObjidList.add(returnedIds[0]);
            }
          }
          else
          {
            editionObjidList.add(returnedIds[i]);
          }
        }

        // A short batch means the end was reached; a full batch of exactly 128 always costs one
        // more call.
        if (numEditions.value < batchSize)
        {
          break;
        }

        // continue from the last edition of this batch
        editionId = new objid(returnedIds[numEditions.value - 1]);
      }
      return editionObjidList;
    }
    finally
    {
      if (wrapper != null)
      {
        TSciSessionFactory.release(wrapper);
      }
    }
  }

  public static List getAllEditionsInBranch(TObjectInfo branchObj) throws TSException, TPoolException
  {
    // A null start makes the result begin with the branch's first edition and continue through
    // every later one that the paging loop returns.
    List edList = getSuccessorEditionIDList(branchObj, null);
    return edList;
  }

  public static String getIWHome()
  {
    // Fetched from sci on first use and cached in a static field for later calls.
    if (kIWHOME == null)
    {
      kIWHOME = sci.sciJava_GetIWHome();
    }
    return kIWHOME;
  }

  public static String getIWPerlCmd()
  {
    if (kIWPERL == null)
    {
      String iwhome = getIWHome();
      // With home H, this yields H/iw-perl/bin/iwperl on a system whose separator is a slash.
      kIWPERL = iwhome + File.separator + "iw-perl" + File.separator + "bin" + File.separator + "iwperl";
    }
    return kIWPERL;
  }

  public static String get_iwwft_compile_ipl()
  {
    if (kIWWFT_COMPILE == null)
    {
      String iwhome = getIWHome();
      // With home H and a slash separator, this yields H/bin/iwwft_compile.ipl.
      kIWWFT_COMPILE = iwhome + File.separator + "bin" + File.separator + "iwwft_compile.ipl";
    }
    return kIWWFT_COMPILE;
  }

  public static Date getCreationDate(edition ed)
  {
    // Copying crdate into a long before the multiply keeps the seconds-to-milliseconds product in
    // 64-bit range; for example, 1,700,000,000 s becomes 1,700,000,000,000 ms, which is beyond
    // int.
    long createDate = ed.crdate;
    createDate *= 1000;
    return new Date(createDate);
  }

  public static List getEditionNamesFromIds(objid server, objid archive, List objList) throws TSException,
      TPoolException
  {
    // Null or empty input returns null rather than an empty list. Every ID is looked up under the
    // same server and archive, and IDs whose lookup throws TSException are left out. A
    // TPoolException still propagates.
    Vector nameList = null;
    if (objList != null && objList.size() > 0)
    {
      nameList = new Vector();
      for (Iterator it = objList.iterator(); it.hasNext();)
      {
        objid ed = (objid) it.next();
        TObjectInfo edObj = new TObjectInfo(server, archive, ed);
        try
        {
          edition edition = TRepository.getEdition(edObj);
          if (edition != null)
          {
            nameList.add(new String(edition.name));
          }
        }
        catch (TSException e)
        {
          // ignore editions that cannot be looked up
        }
      }
    }
    return nameList;
  }

  public static void objListRemoveAll(List from, List toBeRemoved)
  {
      if ((from == null) || toBeRemoved == null)
      return;
    // Both lists are modified: each match removes one entry from each, so duplicates pair off.
    // Walking backward keeps the unvisited indexes valid after a removal; for example, from [a, a,
    // b] and toBeRemoved [a] end as [a, b] and [].
    for (int i = from.size() - 1; i >= 0; i--)
    {
      objid ob_from = (objid) from.get(i);

      for (int j = toBeRemoved.size() - 1; j >= 0; j--)
      {
        objid ob_toBeRemoved = (objid) toBeRemoved.get(j);
        if (sci.ObjidIsEqual(ob_from, ob_toBeRemoved))
        {
          toBeRemoved.remove(j);
          from.remove(i);
          break;
        }
      }
    }
  }

  public static boolean objListIntersect(List l_1, List l_2)
  {
    // Null or empty lists give false. Otherwise every pair is compared with sci.ObjidIsEqual until
    // the first match.
    if (l_1 == null || l_2 == null)
      return false;

    for (Iterator it_1 = l_1.iterator(); it_1.hasNext();)
    {
      objid ob_1 = (objid) it_1.next();
      for (Iterator it_2 = l_2.iterator(); it_2.hasNext();)
      {
        objid ob_2 = (objid) it_2.next();
        if (sci.ObjidIsEqual(ob_1, ob_2))
          return true;
      }
    }
    return false;
  }

  public static byte[] hexStringToBytes(String str)
  {
    // A minimum of 0 means no leading zero padding is added.
    return hexStringToBytes(str, 0);
  }

  /**
   * Converts string of hex chars to array of bytes by combining two consecutive
   * chars into a single byte (2 digit hex value per byte)
   * 
   * @param str
   *          the string of hex chars
   * @param minBytes
   *          the minimum size of array
   * @return array of bytes
   */
  public static byte[] hexStringToBytes(String str, int minBytes)
  {
    if ((str == null) || (str.length() == 0))
    {
      return null;
    }

    // A leading 0x or 0X prefix is dropped when more characters follow, and an odd length gets a
    // leading 0, so "ABC" decodes as 0A BC.
    if ((str.length() > 2) && ((str.charAt(1) == 'x') || (str.charAt(1) == 'X')))
    {
      str = str.substring(2);
    }

    if ((str.length() % 2) != 0)
    {
      str = "0" + str;
    }

    char[] chars = str.toUpperCase().toCharArray();

    // When minBytes exceeds the decoded length, zero bytes fill the front; for example, "ABCD"
    // with minBytes 4 gives 00 00 AB CD.
    int padding = minBytes - ((chars.length / 2));

    if (padding < 0)
    {
      padding = 0;
    }
    byte bytes[] = new byte[padding + (chars.length / 2)];

    for (int i = 0; i < (chars.length - 1); i += 2)
    {
      // 'A' minus '0' is 17, so subtracting 7 maps the uppercased letters A to F onto 10 to 15.
      // For example, "1F" gives bh 1 and bl 22 - 7 = 15, which makes the byte 0x1F (31).
      int bh = chars[i] - '0';
      if (bh > 9)
      {
        bh -= 7;
      }

      int bl = chars[i + 1] - '0';
      if (bl > 9)
      {
        bl -= 7;
      }

      bytes[padding + (i / 2)] = (byte) ((bh << 4) + bl);
    }

    return bytes;
  }

  /**
   * Get hexidecimal string representation of byte aray.
   * 
   * @param b
   *          byte array
   * @return string
   */
  public static String getHexString(byte b[])
  {
    StringBuffer temp = new StringBuffer(b.length * 2);
    for (int i = 0; i < b.length; i++)
    {
      // Masking after the shift discards sign extension, so byte -1 renders as "FF" and each byte
      // yields exactly two characters. b must be non-null.
      temp.append(HEX[(b[i] >> 4) & 0x0F]);
      temp.append(HEX[(b[i]) & 0x0F]);
    }

    return temp.toString();
  }

  public final static boolean compareByteArrays(byte[] b1, byte[] b2)
  {
    // Two null arrays count as equal. Otherwise the lengths must match, and the bytes are compared
    // in order.
    if (b1 == null && b2 == null) { return true; }
    if (b1 == null || b2 == null) { return false; }
    if (b1.length != b2.length) { return false; }

    for (int i = 0, length = b1.length; i < length; i++)
    {
      if (b1[i] != b2[i]) { return false; }
    }
    return true;
  }
}

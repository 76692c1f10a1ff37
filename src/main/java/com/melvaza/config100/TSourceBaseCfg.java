/*
 * Builds the source section of a deployment configuration from a DOM element. The constructor
 * walks each child element with the inner TSourceBaseChildVisitor. The visitor turns recognised
 * child tags into repository objects, names any that lack a name and rejects duplicate names. It
 * files each object both in the keyed set inherited from TSetBaseCfg (through put and getByName)
 * and in the srcRepositoriesInSequence vector, in the order found. The first accepted source kind
 * fixes fSourceType, after which guarded tags of another kind fall through to the
 * unrecognised-element warning. Callers read the result through the type tests, getRecordEAs,
 * getReplicationFarmLink and getSrcRepositoriesInSeq.
 */
package com.melvaza.config100;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* TSourceBaseCfg - class containing base source configuration
* information.
*/



public class TSourceBaseCfg
extends TSetBaseCfg implements Serializable
{
   /**
    * Holds every repository object the visitor accepted, in the order the child elements were
    * visited. Each add here follows a put of the same object into the keyed set. For the
    * fileSystem and iwStore tags, the several deploy types of one element are appended in the key
    * order of a TreeMap copy of that element's set.
    */
   public Vector srcRepositoriesInSequence = new Vector();

   //	Constants
   protected static final boolean kDEBUG = false;

   //	Constants

   public static final int kNothing      = 0;
   /**
    * Source type codes kept in fSourceType, which holds one of them at a time; kNothing (0) means
    * no repository has set a type yet. getSourceTypeString maps each named code to a label and any
    * other value to "unknown".
    */
   public static final int kFileSystem   = 1;
   public static final int kTeamSite     = 2;
   public static final int kCustom       = 4;


   /**
    * Copied from an accepted iwStore child element's getRecordEAs; stays false if no iwStore
    * element is visited, and a later iwStore element overwrites an earlier one.
    */
   private boolean fRecordEAs            = false;

   //	Attributes
   private int   fSourceType		= 0;
   /**
    * Counter behind the names generated by setSrcName; it starts at 0 for each instance and only
    * grows, so within one instance every generated name uses a different number.
    */
   private int   fSrcItemCnt		= 0;


   /**
    * Set by the visitor only when a valid replicationFarmLink child is found; stays null
    * otherwise, and a later valid one replaces an earlier one.
    */
   protected     TReplicationFarmLinkCfg    fReplicationFarmLink;



   /*********************************************************************
=============================TSourceBaseCfg===========================
 *********************************************************************/

   public TSourceBaseCfg(
      Element      rootElement,
      Dictionary   parameters,
      boolean      chkElementType,		// not used here
      TBaseCfg     parent
      )
   {
      // The superclass is always built with its element-type check off, and chkElementType is
      // ignored here; TSourceCfg does its own tag check after this constructor returns.
      super(
         rootElement,
         parameters,
         false,
         parent
         );

      debug("TSourceBaseCfg: constructor");

      // Starting from kNothing lets the visitor accept whichever of the sourceFilesystem,
      // sourceTeamsite or sourceCustom tags comes first; the first accepted one then fixes the
      // type for the ones after it.
      setSourceType(kNothing);

      // Visits the children with a fresh visitor. A false result is treated as failure of the
      // whole section: the set is dropped and the object marked invalid, with no set to fall back
      // on.
      if (!TraverseChildElements(
            rootElement,
            new TSourceBaseChildVisitor(),
            parent
            )
         )
      {
         setSet(null);
         SetValidity(false);
         return;
      }

      // A successful traversal that added nothing, for example one whose children were all
      // unrecognised or only a replicationFarmLink, reports OdCfgE0012. Validity is not set on
      // this path, so it keeps whatever the superclass constructor left.
      if (getSet().isEmpty())
      {
         String[]   parms = { "Source base cfg", "" };

         CfgError("OdCfgE0012", parms);
         logBoth("***ERROR - No set information (" + parms[0] + ")");
      }
      else
      {
         SetValidity(true);
      }

   } // TSourceBaseCfg(
   /*********************************************************************
=============================TSourceBaseCfg===========================
 *********************************************************************/



   /*********************************************************************
================================isFileSystem==========================
    @return		true if the source repository consists of
				file systems, false otherwise.
 *********************************************************************/

   public boolean isFileSystem()
   {
      // Also true after an accepted fileSystem element, since that branch sets the same code.
      if (fSourceType == kFileSystem)
      {
         return true;
      }
      return false;
   }
   /*********************************************************************
================================isFileSystem==========================
 *********************************************************************/



   /*********************************************************************
=====================================isTeamSite===========================
    @return		true if the source repository consists of
				teamsite serves, false otherwise.
 *********************************************************************/

   public boolean isTeamSite()
   {
      // True after an accepted sourceTeamsite or iwStore element.
      if (fSourceType == kTeamSite)
      {
         return true;
      }
      return false;
   }
   /*********************************************************************
=====================================isTeamSite===========================
 *********************************************************************/
   /*********************************************************************
=====================================getRecordEAs===========================
    @return		true if the EA information needs to
			    be retrieved from the file system of the
			    TeamSite server
 *********************************************************************/

   public boolean getRecordEAs()
   {
      // Returns the flag copied from the last accepted iwStore element, or false if there was
      // none.
      return fRecordEAs;
   }
   /********************************************************************
=====================================getRecordEAs===========================
 *********************************************************************/

   /*********************************************************************
======================================isCustom============================
    @return		true if the source repository consists of
				custom deployments, false otherwise.
 *********************************************************************/

   public boolean isCustom()
   {
      // True only after a sourceCustom element has been accepted.
      if (fSourceType == kCustom)
      {
         return true;
      }
      return false;
   }
   /*********************************************************************
======================================isCustom============================
 *********************************************************************/



   /*********************************************************************
======================================isNothing===========================
    @return		true if the source repository base information
				has had no repositories added to it yet.
 *********************************************************************/

   public boolean isNothing()
   {
      // True until the visitor records its first type, which is what lets VisitNode take any of
      // the guarded source tags at that point.
      if (fSourceType == kNothing)
      {
         return true;
      }
      return false;
   }
   /*********************************************************************
======================================isNothing===========================
 *********************************************************************/



   /*********************************************************************
======================================getSourceType============================
    @return		Integer indicating the type of source repository.
 *********************************************************************/

   public int getSourceType()
   {
      return fSourceType;
   }
   /*********************************************************************
======================================getSourceType============================
 *********************************************************************/


   /*********************************************************************
======================================getSourceTypeString============================
    @return		String describing the type of source repository.
 *********************************************************************/

   public String getSourceTypeString()
   {
      StringBuffer   buf = new StringBuffer();

      // kNothing and any value outside the three named codes fall to the default and give
      // "unknown".
      switch (fSourceType)
      {
      case kFileSystem:

         buf.append("file system".toString());
         break;

      case kTeamSite:

         buf.append("TeamSite".toString());
         break;

      case kCustom:

         buf.append("custom".toString());
         break;

      default:

         buf.append("unknown".toString());
         break;
      }

      return buf.toString();
   }
   /*********************************************************************
======================================getSourceTypeString============================
 *********************************************************************/



   /*********************************************************************
======================================getReplicationFarmLink============================
 *********************************************************************/
   public TReplicationFarmLinkCfg getReplicationFarmLink()
   {
      // Returns null unless the visitor accepted a valid replicationFarmLink element.
      return fReplicationFarmLink;
   }
   /*********************************************************************
======================================getReplicationFarmLink============================
 *********************************************************************/



   /*********************************************************************
==============================toString=================================
    @return		String representation of this object
 *********************************************************************/

   public String toString()
   {
      StringBuffer   buf = new StringBuffer();

      // Starts with the superclass text, then adds the source type label, the record-EAs flag and
      // the keyed set as formatted by TSetFormatter, each on its own line.
      buf.append(super.toString());
      buf.append("\nsource type          =" + getSourceTypeString());
      buf.append("\nrecord EAs           =" + getRecordEAs());
      buf.append("\n" + TSetFormatter.setToString(getSet()));

      return buf.toString();
   }
   /*********************************************************************
==============================toString=================================
 *********************************************************************/



   /*********************************************************************
================================setSourceType==========================
    @param		mode		New source type
 *********************************************************************/

   protected void setSourceType(
      int		mode
      )
   {
      // Besides the constructor's initial kNothing, only the visitor calls this; its guards read
      // the value back through isFileSystem, isTeamSite, isCustom and isNothing.
      fSourceType = mode;
   }
   /*********************************************************************
================================setSourceType==========================
 *********************************************************************/



   /*********************************************************************
================================debug==========================
    @param		message		Debug message

 *********************************************************************/

   private void debug(
      String	message
      )
   {
      // kDEBUG is a false constant, so debug messages are dropped unless it is changed to true.
      if (kDEBUG)
      {
         System.err.println(message);
      }
   }
   /*********************************************************************
================================debug==========================
 *********************************************************************/



   public void logBoth(String str)
   {
      // Passes the message to TLogUtil.log under the CFG category; the error and warning paths
      // pair it with CfgError or CfgWarning.
      TLogUtil.log(TLogUtil.CFG, str);
   }



   /*********************************************************************
================================setSrcName==========================
    @param		cfg		object whose key is to be set
    This function sets the key to a auto-generated key name, based on
    the integer fSrcItemCnt.  It is then incremented after
    doing so.  Each object created will not only have a distinct name,
    but will get a number is a sequential fashion.
 *********************************************************************/

   private void setSrcName(
      TBaseCfg	cfg
      )
   {
      // Builds the name with TOdUtil.makeFormattedIntegerString from the prefix "src", the pattern
      // "0000" and the current counter, so the first generated name uses 0, the second 1, and so
      // on.
      cfg.setName(
         TOdUtil.makeFormattedIntegerString(
            "src",
            "0000",
            fSrcItemCnt
            )
         );

      debug("TSourceBaseCfg:setSrcName: name has been set to '" + cfg.getName() + "'");

      // Incremented after the name is set so the next call gets the next number. A generated name
      // that matches an explicit name already in the set is still caught by the caller's getByName
      // check.
      ++fSrcItemCnt;

   }
   /*********************************************************************
================================setSrcName==========================
 *********************************************************************/



/*********************************************************************
==============================TSourceBaseChildVisitor==============================
 *********************************************************************/
   private class TSourceBaseChildVisitor
   implements TNodeVisitor
   {

      /*********************************************************************
=============================TSourceBaseChildVisitor===========================
 *********************************************************************/
      public TSourceBaseChildVisitor()
      {
      }



      /*********************************************************************
================================VisitNode==========================
 *********************************************************************/

      public boolean VisitNode(
         Node      node,
         TBaseCfg  parent
         )
      {
         // Every visited node is cast to Element, so the traversal must pass element nodes only;
         // any other node type would throw ClassCastException here.
         Element                   elem               = (Element) node;
         String                    tagName            = elem.getTagName();
         TSourceCustomCfg          srcCust;
         TSourceFileSystemCfg      srcFS;
         TSourceTeamSiteCfg        srcTS;
         TFileSystemCfg            fs                 = null;
         TIWStoreCfg               iw                 = null;
         // Every repository built by this visitor gets the same parameter dictionary as the
         // enclosing object.
         Dictionary                parameters         = getParameters();


         debug("CV: VisitNode: Element = " + elem.toString());
         debug("CV: VisitNode: tagName = " + tagName);

         // A sourceFilesystem element is taken only while the type is unset or already file
         // system. After a TeamSite or custom source, it fails every later test and is ignored
         // with warning OdCfgW0010.
         if( tagName.equals(TSourceFileSystemCfg.kTagRoot) &&
               (isFileSystem() || isNothing()) )
         {
            debug("CV: VisitNode: Creating source file system object.");

            srcFS = new TSourceFileSystemCfg(
               elem,
               parameters,
               parent
               );

            // An invalid sub-configuration ends the visit with false, which reaches the
            // constructor as a failed traversal.
            if (srcFS == null || !srcFS.isValid())
            {
               srcFS = null;
               return false;
            }
            else
            {

               String   srcName = srcFS.getName();

               // A source without a name gets a generated one before the duplicate check, so
               // generated names are checked against the set too.
               if (srcName == null || srcName == "")
               {
                  setSrcName(srcFS);
                  srcName = srcFS.getName();
                  debug("VisitNode: Set sourceFilesystem name to '" + srcName + "'");
               }

               // Names must be unique across the whole set, whatever kind of repository holds
               // them. A repeated name gives OdCfgE0038 and ends the visit with false before
               // anything is added.
               if (getByName(srcName) != null)
               {
                  String[] parms = {
                     TBaseCfg.InQuotes(srcName)
                  };

                  CfgError("OdCfgE0038", parms);
                  logBoth("***ERROR - Encountered source element with duplicate name of " + parms[0] + ".\n");
                  return false;
               }

               debug("CV: VisitNode: Source file system object is being added to hash.");
               // The object is tagged, put into the keyed set, appended to the sequence, and then
               // the type is recorded. After the first accepted sourceFilesystem, the guard admits
               // only more of the same kind.
               srcFS.setRepositoryType( kFileSystem );
               put( srcName, srcFS );
               srcRepositoriesInSequence.add(srcFS);
               setSourceType(kFileSystem);
            }

         }
         else if( tagName.equals(TSourceTeamSiteCfg.kTagRoot) &&
                  (isTeamSite() || isNothing()) )
         {
            debug("CV: VisitNode: Creating source TeamSite object.");

            srcTS = new TSourceTeamSiteCfg(
               elem,
               parameters,
               parent
               );

            // Same failure rule as the file system branch: an invalid object stops the visit with
            // false.
            if (srcTS == null || !srcTS.isValid())
            {
               srcTS = null;
               return false;
            }
            else
            {
               String   srcName = srcTS.getName();
               if (srcName == null || srcName == "")
               {
                  setSrcName(srcTS);
                  srcName = srcTS.getName();
                  debug("VisitNode: Set sourceTeamsite name to '" + srcName + "'");
               }

               if (getByName(srcName) != null)
               {
                  String[] parms = {
                     TBaseCfg.InQuotes(srcName)
                  };

                  CfgError("OdCfgE0038", parms);
                  logBoth("***ERROR - Encountered source element with duplicate name of " + parms[0] + ".\n");
                  return false;
               }

               debug("CV: VisitNode: Source TeamSite object is being added to hash.");
               // Same steps as the file system branch: tag the repository as TeamSite, key it by
               // name, append it to the sequence and lock the type to kTeamSite.
               srcTS.setRepositoryType( kTeamSite );
               put( srcName, srcTS );
               srcRepositoriesInSequence.add(srcTS);
               setSourceType(kTeamSite);
            }

         }
         else if( tagName.equals(TSourceCustomCfg.kTagRoot) &&
                  (isCustom() || isNothing()) )
         {
            debug("CV: VisitNode: Creating source custom object.");

            srcCust = new TSourceCustomCfg(
               elem,
               parameters,
               parent
               );

            // An invalid custom configuration stops the visit with false.
            if (srcCust == null || !srcCust.isValid())
            {
               srcCust = null;
               return false;
            }
            else
            {
               String   srcName = srcCust.getName();
               if (srcName == null || srcName == "")
               {
                  setSrcName(srcCust);
                  srcName = srcCust.getName();
                  debug("VisitNode: Set sourceCustom name to '" + srcName + "'");
               }

               if (getByName(srcName) != null)
               {
                  String[] parms = {
                     TBaseCfg.InQuotes(srcName)
                  };

                  CfgError("OdCfgE0038", parms);
                  logBoth("***ERROR - Encountered source element with duplicate name of " + parms[0] + ".\n");
                  return false;
               }

               debug("CV: VisitNode: Source custom object is being added to hash.");
               // Unlike the two branches above, setRepositoryType is not called for custom
               // sources; only the set, the sequence and the type are updated.
               put( srcName, srcCust );
               srcRepositoriesInSequence.add(srcCust);
               setSourceType(kCustom);
            }

         }
         else if( tagName.equals("fileSystem") )
         {
            // The fileSystem and iwStore tags have no type guard, so they are taken whatever type
            // is already recorded, and they overwrite it.
            debug("CV: VisitNode: Creating file system repository object.");

            fs = new TFileSystemCfg(elem, parameters, parent);

            if (fs == null || !fs.isValid())
            {
               fs = null;
               return false;
            }
            else
            {
               // The type is set before the deploy types are checked, so it stays kFileSystem even
               // if a duplicate name below makes this visit fail.
               setSourceType(kFileSystem);

               // Copying the element's set into a TreeMap makes the loop visit its deploy types in
               // the TreeMap's key order, which is the order they are appended to the sequence.
               TreeMap                                 deployTypes = new TreeMap(fs.getSet());
               TSourceAdapterBaseCfg                   deployTypeCfg;
               Collection                              deployTypeColl = deployTypes.values();
               String                                  srcName;

               for (Iterator ditr = deployTypeColl.iterator(); ditr.hasNext();)
               {
                  // Each value is cast to TSourceAdapterBaseCfg, so every entry in the element's
                  // set must be of that type or the cast throws.
                  deployTypeCfg = (TSourceAdapterBaseCfg) ditr.next();

                  srcName = deployTypeCfg.getName();

                  if (srcName == null || srcName == "")
                  {
                     setSrcName(deployTypeCfg);
                     srcName = deployTypeCfg.getName();
                     debug("VisitNode: Set deploy type name to '" + srcName + "'");
                  }

                  // A duplicate part-way through the loop returns false, with the earlier deploy
                  // types of this element already in the set and the sequence.
                  if (getByName(srcName) != null)
                  {
                     String[] parms = {
                        TBaseCfg.InQuotes(srcName)
                     };

                     CfgError("OdCfgE0038", parms);
                     logBoth("***ERROR - Encountered source element with duplicate name of " + parms[0] + ".\n");
                     return false;
                  }

                  debug("CV: VisitNode: Source deploy type is being added to hash.");
                  deployTypeCfg.setRepositoryType( kFileSystem );
                  put( srcName, deployTypeCfg );
                  srcRepositoriesInSequence.add(deployTypeCfg);
               }
            }
         }
         else if( tagName.equals("iwStore") )
         {
            debug("CV: VisitNode: Creating teamsite repository object.");

            iw = new TIWStoreCfg(elem, parameters, parent);

            if (iw == null || !iw.isValid())
            {
               iw = null;
               return false;
            }
            else
            {
               setSourceType(kTeamSite);
               // The record-EAs flag is taken only from an iwStore element; a later iwStore
               // overwrites it.
               fRecordEAs = iw.getRecordEAs();

               // Same sorted walk, naming and duplicate check as the fileSystem branch, but each
               // deploy type is tagged kTeamSite.
               TreeMap                                 deployTypes = new TreeMap(iw.getSet());
               TSourceAdapterBaseCfg                   deployTypeCfg;
               Collection                              deployTypeColl = deployTypes.values();
               String                                  srcName;
               for (Iterator ditr = deployTypeColl.iterator(); ditr.hasNext();)
               {
                  deployTypeCfg = (TSourceAdapterBaseCfg) ditr.next();

                  srcName = deployTypeCfg.getName();

                  if (srcName == null || srcName == "")
                  {
                     setSrcName(deployTypeCfg);
                     srcName = deployTypeCfg.getName();
                     debug("VisitNode: Set deploy type name to '" + srcName + "'");
                  }

                  if (getByName(srcName) != null)
                  {
                     String[] parms = {
                        TBaseCfg.InQuotes(srcName)
                     };
                     CfgError("OdCfgE0038", parms);
                     logBoth("***ERROR - Encountered source element with duplicate name of " + parms[0] + ".\n");
                     return false;
                  }
                  debug("CV: VisitNode: Source deploy type is being added to hash.");
                  deployTypeCfg.setRepositoryType( TSourceBaseCfg.kTeamSite );
                  put( srcName, deployTypeCfg );
                  srcRepositoriesInSequence.add(deployTypeCfg);
               }

            }
         }
// "replicationFarmLink" element
         else if( tagName.equals("replicationFarmLink"))  {
            debug("TRCV: found replicationFarmLink" );
            TReplicationFarmLinkCfg        farmLink;
            // The farm link is kept apart from the keyed set and the sequence, and it does not
            // change the source type.
            farmLink = new TReplicationFarmLinkCfg( elem, parameters, parent );
            if( farmLink != null && farmLink.isValid() ) {
               debug("Saving replicationFarmLink");
               fReplicationFarmLink = farmLink;
            } else
            {
               // An invalid farm link is reported as OdCfgE0012, but the visit still returns true.
               // It does not fail the section, and fReplicationFarmLink keeps its earlier value or
               // null.
               String[]   parms = {
                  "Deployment configuration",
                  TBaseCfg.InQuotes("replicationFarmLink")
               };
   
               CfgError("OdCfgE0012", parms);
               logBoth("***ERROR -  - Deployment configuration object has no " + parms[0] + " information (an empty set).");
            }
         }
         else
         {
            // Any other tag is ignored with warning OdCfgW0010 and the visit continues. This
            // includes a guarded source tag of a kind other than the recorded type.
            String[]   parms = {
               TBaseCfg.InQuotes(tagName)
            };

            CfgWarning("OdCfgW0010", parms);
            logBoth(
               "***WARNING - Ignoring unrecognized element " +
               " or element out of place {1} in section\n" +
               parms[0]
               );
         }


         // Reached for every accepted element, for the farm link in either outcome and for an
         // unrecognised tag; only a failed build or a duplicate name returns false.
         return true;
      } // VisitNode()
      /*********************************************************************
================================VisitNode==========================
 *********************************************************************/

   }
   /*********************************************************************
==============================TSourceBaseChildVisitor==============================
 *********************************************************************/
   public Vector getSrcRepositoriesInSeq()

   {
      // Returns the vector itself, not a copy, so changes a caller makes show in this object; the
      // same vector is also reachable through the public srcRepositoriesInSequence field.
      return srcRepositoriesInSequence;
   }


} // TSourceBaseCfg
/*********************************************************************
==========================TSourceBaseCfg==========================
 *********************************************************************/

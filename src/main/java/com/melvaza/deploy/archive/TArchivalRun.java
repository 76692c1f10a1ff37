package com.melvaza.deploy.archive;

import com.melvaza.config100.TArchivePropertiesCfg;
import com.melvaza.report100.TConnectionNotFoundException;
import com.melvaza.sj100.sciface.edition;
import com.melvaza.sj100.sciface.objid;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <code>TArchivalRun</code> represents a run for an <code>Archival Policy</code>.
 * The run contains pointers to the editions that will be archived and deleted
 * and the delete option. 
 * 
 * <p>Different groups of editions are passed as parameters to workflow.
 * This class contains the generation of those lists.
 */

public class TArchivalRun
{
    /** The policy being used to generate this run. */
    private TArDBPolicy fPolicy = null;

    /** The editions that will be archived in this run. */
    private List fArEditions = null;

    /** The editions that will be deleted in this run. */
    private List fDelEditions = null;

    /** The editions that were already archived before this run was created. */
    private List fPreArchivedEditions = null;

    /** Summary for the run. */
    private TArchivalRunSummary fRunSummary;

    /** Delete all selected editions. */
    public static final String DELETE_ALL = "all";

    /** Delete only the selected editions that were successfully archived. */
    public static final String DELETE_SUCCESS_ARCHIVED = "successfully_archived";

    /** Delete all or only successfully archived editions as specified in the policy. */
    private String fDeleteWhich = DELETE_SUCCESS_ARCHIVED;


    /** Construct with a given set of other values.
     * 
     * @param from The run to copy.
     */
    public TArchivalRun(TArchivalRun from)
    {
        // Goes through the setters, so a null policy throws and empty edition lists are stored as
        // null.
        setPolicy(from.getPolicy());
        setArEditions(from.getArEditions());
        setDelEditions(from.getDelEditions());
        setDeleteWhich(from.getDeleteWhich());
    }


    /** Construct with policyID defining policy.
     * 
     * @param policyUUID, the policy UUID as per TArDBPolicy.getPolicyUUID().
     * @throws TConnectionNotFoundException 
     * @throws TArDBException 
     */

    public TArchivalRun(String policyUUID)
        throws TConnectionNotFoundException, TArDBException
    {
        fPolicy = new TArDBPolicy();
        // Everything except the policy keeps its default: no editions and DELETE_SUCCESS_ARCHIVED.
        fPolicy.loadPolicyByUUID(policyUUID);
    }

    /** Construct with given arPolicy.
     * 
     * @param arPolicy, is not null.
     */

    public TArchivalRun(TArDBPolicy arPolicy)
    {
        setPolicy(arPolicy);
    }

    /** Get the policy.
     * 
     * @return the policy of this run.
     */

    public TArDBPolicy getPolicy()
    {
        return fPolicy;
    }


    /** Set the policy.
     * 
     * @param policy is not null.
     */

    public void setPolicy(TArDBPolicy policy)
    {
        // A null policy is rejected. The run stores a new TArDBPolicy built from the argument, not
        // the argument itself.
        if (policy == null) {
            throw new NullPointerException();
        }
        fPolicy = new TArDBPolicy(policy);
    }


    /** Gets the editions to be archived.
     *
     * @return the list of edition ids, null means no actual editions are to be
     * archived in this run.
     */
    public List getArEditions()
    {
        return fArEditions;
    }


    /** Get the editions to be deleted.
     *
     * @return the list of edition ids, null means no actual editions are to be
     * deleted in this run.
     */

    public List getDelEditions()
    {
        return fDelEditions;
    }


    public String getDeleteWhich()
    {
        return fDeleteWhich;
    }

    /** Set the option for delete all or only successfully archived.
     * @param deleteWhich, "all" for deleting all selected editions regardless of
     * whether they were successfully archived or not. Otherwise, 
     * "successfully_archived" is assumed to specify only delete those selected
     * editions as per the policy but also successfully archived in this run.
     */
    public void setDeleteWhich(String deleteWhich)
    {
        // deleteWhich must be non-null. Only "all", in any case, selects DELETE_ALL; every other
        // value falls back to DELETE_SUCCESS_ARCHIVED.
        if (deleteWhich.equalsIgnoreCase(DELETE_ALL)) {
            fDeleteWhich = DELETE_ALL;
        } else {
            fDeleteWhich = DELETE_SUCCESS_ARCHIVED;
        }
    }



    /**
     * Set the editions that will be archived in this run.
     * @param arEditions, (can be null) an empty list is stored as null.
     */


    public void setArEditions(List arEditions)
    {
        // Empty is stored as null so that null alone means no work. A non-empty list is copied
        // into a new Vector, so later edits here leave the caller's list untouched.
        if (arEditions == null || arEditions.size() == 0) {
            fArEditions = null;
        } else {
            fArEditions = new Vector(arEditions);
        }
    }


    /**
     * Set the editions that will be deleted in this run.
     * @param delEditions, (can be null) an empty list is stored as null.
     */

    public void setDelEditions(List delEditions)
    {
        if (delEditions == null || delEditions.size() == 0) {
            fDelEditions = null;
        } else {
            fDelEditions = new Vector(delEditions);
        }
    }


    /**
     * Set the editions that were already archived before this run.
     * @param preArchivedEds, (can be null) do not throw exception.
     */

    public void setPreArchivedEditions(List preArchivedEds)
    {
        // Unlike the other edition setters, an empty list is kept as an empty list, not null.
        if (preArchivedEds == null) {
            fPreArchivedEditions = null;
        } else {
            fPreArchivedEditions = new Vector(preArchivedEds);
        }
    }

    /**
     * Get the editions that were already archived before this run.
     * @return The editions.
     */
    public List getPreArchivedEditions()
    {
        return fPreArchivedEditions;

    }



    /**
     * Get the run summary for this run.
     * @return The summary or null if not created yet.
     */
    public TArchivalRunSummary getRunSummary()
    {
        return fRunSummary;
    }

    /**
     * Set the run summary for this run.
     * @param summary The summary.
     */
    public void setRunSummary(TArchivalRunSummary summary)
    {
        if (summary == null) {
            fRunSummary = null;
        } else {
            fRunSummary = new TArchivalRunSummary(summary);
        }
    }

    /** Test if this run does anything in terms of actual work.
     * 
     * @return true of this run would cause an archiving/deleting run.
     */

    public boolean containsActualWork()
    {
        // True when either list has entries. start() only saves a run and launches a workflow when
        // this holds.
        return (fArEditions != null && fArEditions.size() != 0)
            || (fDelEditions != null && fDelEditions.size() != 0)
            ;
    }


    /** Start this run.
     * Generates the editions to archive and delete. If there is work to do and
     * it is not in conflict with a run in progress, saves the run and
     * instantiates the workflow.
     * 
     * @return the summary of this run.
     * @throws IOException - unable to generate workflow file 
     * @throws TConnectionNotFoundException 
     * @throws TArchivalRunException - in conflict with a run in progress.
     * @throws TArDBException 
     * @throws TSException 
     * @throws TPoolException 
     */
    public TArchivalRunSummary start()
        throws TPoolException, TSException, TConnectionNotFoundException, TArDBException, TArchivalRunException, IOException
    {
        // Rebuilds both edition lists from the current branch contents and policy, replacing
        // whatever the setters stored earlier.
        generateRunEditions();

        // Don't run if not actually doing anything.
        String jobID = null;
        TWorkflowData wfData = null;
        String runUUID = null;
        if (containsActualWork()) {
            TObjectInfo branchObj = getBranch();
            List edsInProgress = TArDBRun.getEditionsInProgress(branchObj);
            List edsNow = new Vector();
            if (fArEditions != null) {
                edsNow.addAll(fArEditions);
            }
            if (fDelEditions != null) {
                edsNow.addAll(fDelEditions);
            }
            // Archive and delete editions are checked together against editions of runs in
            // progress. Any overlap throws before the save, so a rejected run leaves no record.
            if (TRepository.objListIntersect(edsNow, edsInProgress) ) {
                // Above returns true if we cannot run.
                throw new TArchivalRunException(
                    "In conflict with a run already in progress",
                    TArchivalRunException.kARE_Conflict
                );
            }

            // Since there are no conflicts with other archival runs let's go ahead
            // and save this run.
            runUUID = TArDBRun.save(this);

            // Create and execute the workflow to handle these editions.
            wfData = generateWFData(runUUID); 
            // Written after the run was saved, since the workflow data carries the run UUID.
            File wfFile = wfData.generateWorkflowInput(); 
            // The finally block runs even when exec throws. The parameter file is removed unless
            // configured to be kept, and the run's job ID is recorded as null.
            try{
                jobID = instantiateWorkflow(wfFile);
            } finally {
                // Delete the workflow parameter file unless configured to keep it.
                TArchiveManager arManager = TArchiveManager.getInstance();
                TArchivePropertiesCfg cfg = arManager.getConfig();
                if (cfg.getKeepWFParamFile() == false &&
                        wfFile != null)
                {
                    wfFile.delete();
                }

                // We want to save the job id whether or not it is created.
                // If the workflow was not created the job ID is null.
                TArDBRun.updateRunWorkflow(runUUID, jobID);
            }            
        } else {
            jobID = null;
        }

        // Generate the run summary for this task.
        generateRunSummary(jobID, wfData);

        if (runUUID != null) {  // Null iff the above save was not done.
            TArDBRun.updateRunWorkflow(runUUID, jobID);
        }

        // The summary is always set by now, with a null job ID when there was no work.
        return fRunSummary;
    }

    /**
     * Generate the run summary for this run.
     * 
     * @param jobID 
     * @param wfData 
     * @throws TSException 
     * @throws TPoolException 
     */
    private void generateRunSummary(String jobID, TWorkflowData wfData)
        throws TPoolException, TSException
    {
        fRunSummary = new TArchivalRunSummary();
        fRunSummary.setJobID(jobID);

        // wfData is null when there was no work, so the summary's to-be-archived and to-be-deleted
        // lists stay unset.
        if (wfData != null) {
            fRunSummary.setEdsToBeArchived(wfData.getArEditions());
            fRunSummary.setEdsToBeDeleted(wfData.getDelEditions());
        }
        // The pre-archived list is filled while the archive list is generated, so it can be
        // reported even when the run had no work.
        if (fPreArchivedEditions != null && fPreArchivedEditions.size() > 0) {
            TObjectInfo branchObj = getBranch();

            // At this point we are working with objids and the editions that are
            // going to be archived and deleted are in string names. Map the preArchived
            // editions to handle the UI display.
            List preArEdNames = TRepository.getEditionNamesFromIds(
                    branchObj.getServerId(),
                    branchObj.getArchiveId(),
                    fPreArchivedEditions);
            fRunSummary.setEdsPreviouslyArchived(preArEdNames);
        }
    }


    /**
     * Instantiate the run, i.e. call the workflow.
     * 
     * @param wfFile
     *            File for the workflow parameters.
     * @return The job ID of the instantiated workflow.
     * @throws IOException 
     * @throws TArchivalRunException 
     */
    private String instantiateWorkflow(File wfFile)
        throws IOException, TArchivalRunException
    {
        // wfFile must be non-null. The workflow is launched with TRepository's Perl command and
        // compile script plus the absolute path of the parameter file.
        String iwperl = TRepository.getIWPerlCmd();
        String iwwft_compile = TRepository.get_iwwft_compile_ipl();

        // Instantiate the workflow.
        TWorkflowExec wfExec = new TWorkflowExec(iwperl,
                iwwft_compile, 
                wfFile.getAbsolutePath());

        // This job ID is what start() records with the run and puts in the summary.
        String jobID = wfExec.exec();
        return jobID;
    }

    /**
     * Generate data for a workflow from a given branch.
     * @param runUUID  runUUID. (NOT null).
     * @throws TSException 
     * @throws TPoolException 
     */
    private TWorkflowData generateWFData(String runUUID)
        throws TSException, TPoolException
    {
        TWorkflowData wfData = new TWorkflowData();
        wfData.setRunUUID(runUUID);

        TArchivalPolicy policy = fPolicy.getArchivalPolicy();
        TObjectInfo branchObj = getBranch();
        // Since TWorkflowData asks for the string branch name, convert coming from here.
        String branchVPath = TRepository.getPath(branchObj);

        wfData.setBranch(branchVPath);
        // Locale and user name come from the policy. The delete option is the one set while the
        // delete list was generated.
        wfData.setLocale(policy.getLocale());
        wfData.setUser(policy.getUserName());
        wfData.setDeleteWhich(getDeleteWhich());

        // objid must be combined with serverId and archiveId to be truly unique.
        objid serverObj = branchObj.getServerId();
        objid archiveObj = branchObj.getArchiveId();


        // At this point we are working with objids and the editions that are
        // going to be archived and deleted are in string names. Map both of
        // these lists to pass to workflow.
        List arEdNames = TRepository.getEditionNamesFromIds(
                serverObj,
                archiveObj,
                fArEditions);
        // Either edition list may be null here when the run only archives or only deletes.
        wfData.setArEditions(arEdNames);


        List delEdNames = TRepository.getEditionNamesFromIds(
                serverObj,
                archiveObj,
                fDelEditions);
        wfData.setDelEditions(delEdNames);

        return wfData;
    }

    /** Get the branch assocated with this run's policy.
     * 
     * @return the branch object from the policy.
     */
    public TObjectInfo getBranch()
    {
        TArchivalPolicy dbPolicy = fPolicy.getArchivalPolicy();
        String dbBranchObjID = dbPolicy.getBranch();
        // The policy stores the branch as a database object name, which is parsed into a
        // TObjectInfo on every call.
        return TObjectInfo.fromDBObjectName(dbBranchObjID);
    }

    /** Get the run editions to be archived and deleted.
     * for the branch specified by the run 
     * @throws TConnectionNotFoundException 
     * @throws TArDBException 
     */

    private void generateRunEditions()
        throws TPoolException, TSException, TConnectionNotFoundException, TArDBException
    {
        TObjectInfo branchObj = getBranch();
        // The list of editions for the branch 
        List allEditions = TRepository.getAllEditionsInBranch(branchObj);
        // The editions of the branch that have been archived already.
        List archivedEditions = TArDBRun.getArchivedEditions(branchObj);

        // The archive list must be built before the delete list, because delete op type 1 reuses
        // fArEditions. Both steps get the same allEditions, which the archive step copies before
        // trimming.
        generateEditionsToBeArchived(branchObj, allEditions, archivedEditions);
        generateEditionsToBeDeleted(branchObj, allEditions);
    }


    /**
     * According to the policy we have loaded see which editions to be archived.
     * 
     * @param branchObj the branch we ask for editions from.
     * @param allEditions - all editions in this branch.
     * @param archivedEditions - all previously archived editions -
     * ForceArchive will skip this.
     */
    private void generateEditionsToBeArchived(TObjectInfo branchObj,
        List allEditions, List archivedEditions)
        throws TPoolException, TSException, TConnectionNotFoundException
    {
        // Cleared first, so an early return leaves no editions from an earlier call.
        setArEditions(null);
        TArchivalPolicy dbPolicy = fPolicy.getArchivalPolicy();
        TArchiveEditionsRule arEdsRule = dbPolicy.getArchiveEditionsRule();

        if (arEdsRule == null || arEdsRule.isDisabled() == true) {
            return;
        }

        // All the resources available (filter previously archived if needed).
        List edList = null;
        // Specified editions.
        if (arEdsRule.getOpType() == 4) {
            // In this case, allEditions was not used, create a new list based on
            // the user's input of objids.
            List dbEdList = arEdsRule.getOpSelectedEds();
            if (dbEdList != null ) {
                // Selected editions are stored as database object names. Only their objids are
                // kept, matching the objids in the archived list they are compared against.
                edList = new Vector();
                Iterator it = dbEdList.iterator(); 
                while (it.hasNext() ) { 
                    String dbEd = (String)it.next();
                    TObjectInfo edObj = TObjectInfo.fromDBObjectName(dbEd);
                    edList.add(edObj.getObjectId());
                } 
            }
            // edList can be null to indicate archive nothing.

            // Prior to trimming the edList for "preArchived" editions, note that
            // all editions _could_ have had been archived previously.
            setPreArchivedEditions(edList);
        } else {
            // For these op types every archived edition of the branch is reported as pre-archived,
            // whether or not the rule would have selected it.
            setPreArchivedEditions(archivedEditions); // Save the archivedEditions.
            // A copy, so trimming it leaves allEditions whole for the delete step, which compares
            // against its size.
            edList = new Vector(allEditions);
        }
        if (edList == null || edList.size() == 0) {
            return; // No run is required.     
        }

        // Unless archival is forced, editions already archived are not re-archived.
        if (dbPolicy.getForceArchive() == false) {
            if (archivedEditions != null) {
                // edList is its own Vector, so this trim leaves the pre-archived list and
                // allEditions unchanged.
                TRepository.objListRemoveAll(edList, archivedEditions);
            }
        }
        if (edList.size() == 0) {
            return;
        }

        // Op types outside 1 to 4 match no case and leave nothing to archive.
        switch (arEdsRule.getOpType() ){

            case 1:
                setArEditions(new Vector(edList));
                break;
            case 2:
                Date olderThanDate = arEdsRule.getOlderThanDate();

                // Select the editions created before the given date.
                setArEditions(getEditionsOlderThan(edList, branchObj, olderThanDate));
                break;
            case 3:
                int numOldest = arEdsRule.getOpNumEds();
                // The list runs from earliest to latest, so the first numOldest entries are the
                // oldest. E.g. 10 remaining editions with numOldest 3 archive the first 3; 2
                // remaining with numOldest 3 archive both.
                if (edList.size() > numOldest) {
                    // Edition list order is from earliest to latest in time.
                    setArEditions(new Vector(edList.subList(0, numOldest)));
                } else {
                    setArEditions(new Vector(edList));
                }
                break;
            case 4:
                setArEditions(new Vector(edList));
                // Keep only the specified editions archived before this run.
                TRepository.objListRemoveAll(fPreArchivedEditions, edList);
                break;

        }
        return;
    }


    /**
     * According to the policy we have loaded see which editions to be deleted,
     * for this branch.
     *
     * @param branchObj the branch we ask for editions from. 
     * @param allEditions - all editions in this branch.
     */
    private void generateEditionsToBeDeleted(TObjectInfo branchObj, List allEditions)
        throws TPoolException, TSException, TConnectionNotFoundException
    {
        // Cleared first, so an early return means nothing to delete.
        setDelEditions(null);
        TArchivalPolicy dbPolicy = fPolicy.getArchivalPolicy();
        TDeleteEditionsRule delEdsRule = dbPolicy.getDeleteEditionsRule();

        if (delEdsRule == null || delEdsRule.isDisabled() == true) {
            return;
        }

        // All the resources available (without an archiving filter).
        List edList = null;
        
        // Specified editions.
        if (delEdsRule.getOpType() == 4) {
            // In this case, allEditions was not used, create a new list based on
            // the user's input of objids.
            List dbEdList = delEdsRule.getOpSelectedEds();
            if (dbEdList != null ) {
                edList = new Vector();
                Iterator it = dbEdList.iterator(); 
                while (it.hasNext() ) { 
                    String dbEd = (String)it.next();
                    TObjectInfo edObj = TObjectInfo.fromDBObjectName(dbEd);
                    edList.add(edObj.getObjectId());
                } 
            }
            // edList can be null to indicate delete nothing.

        } else {
            // allEditions may not be immutable so set up a vector to work with.
            edList = new Vector(allEditions);
        }

        if (edList == null || edList.size() == 0) {
            return; // No run is required.     
        }

        switch (delEdsRule.getOpType() ){

            case 1:
                // Reuses the archive list built just before, so nothing is deleted when nothing is
                // archived. setDelEditions copies it, so the trim below does not touch
                // fArEditions.
                setDelEditions(fArEditions);
                // Only the editions successfully archived are deleted.
                setDeleteWhich(DELETE_SUCCESS_ARCHIVED);
                break;
            case 2:
                Date olderThanDate = delEdsRule.getOlderThanDate();

                // Select the editions created before the given date.
                setDelEditions(getEditionsOlderThan(edList, branchObj, olderThanDate));
                // Op types 2 to 4 set DELETE_ALL, replacing any option set on the run before.
                setDeleteWhich(DELETE_ALL);
                break;
            case 3:
                int numRecent = delEdsRule.getOpNumEds();
                // Keeps the numRecent latest editions. E.g. 10 editions with numRecent 3 delete
                // the first 7; numRecent 10 or more deletes none.
                int numToDelete = edList.size() - numRecent; // "Most recent" stays.
                if (numToDelete <= 0) {
                    setDelEditions(null);
                } else {
                    setDelEditions(new Vector(edList.subList(0, numToDelete)));
                }
                setDeleteWhich(DELETE_ALL);
                break;
            case 4:
                setDelEditions(new Vector(edList));
                setDeleteWhich(DELETE_ALL);
                break;
        }

        // Never delete every edition of the branch: keep the last one.
        if (fDelEditions != null && fDelEditions.size() > 0 ) {
            // Compares only sizes. When the delete list is as long as the branch's edition list,
            // its last entry is dropped, e.g. selecting all 5 of 5 editions deletes 4.
            if (fDelEditions.size() == allEditions.size() ) {
                // Removes from the run's own Vector. A branch with a single edition leaves an
                // empty but non-null list, which containsActualWork treats as no work.
                fDelEditions.remove(fDelEditions.size() - 1);
            }
        }
        return;

    }

    /**
     * Get the editions in a given set of editions that are older than "olderThanDate".
     * @param edList Editions to filter.
     * @param branchObj The branch of the editions.
     * @param olderThanDate The compare time.
     * @return The older editions, null if edList is empty.
     * @throws TSException
     * @throws TPoolException
     */
    private List getEditionsOlderThan(List edList,
        TObjectInfo branchObj,
        Date olderThanDate)
        throws TPoolException, TSException
    {
        // Returns null for no input but an empty Vector when none match; the setters store both as
        // null.
        if (edList == null || edList.size() == 0) {
            return null;
        }
        Vector oldEds = new Vector();
        Iterator it = edList.iterator(); 
        while (it.hasNext() ) { 
            // Entries must be objids. Each is combined with the branch's server and archive ids to
            // look up its edition.
            objid edId = (objid)it.next();
            TObjectInfo edObj = new TObjectInfo(
                    branchObj.getServerId(),
                    branchObj.getArchiveId(),
                    edId);
            edition ed = TRepository.getEdition(edObj);
            Date crdate = TRepository.getCreationDate(ed);
            // Strictly before: an edition created exactly at olderThanDate is not selected.
            if (crdate.before(olderThanDate)) {
                oldEds.add(edId);
            }
        } 

        return oldEds;
    }
}

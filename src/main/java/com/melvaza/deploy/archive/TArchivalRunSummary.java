/*
 * Serializable record of one archival run: a workflow job ID and three edition lists (to be
 * archived, previously archived, to be deleted). Every setter stores a fresh copy of its input, a
 * new String for the ID and a new Vector for each list, and keeps null as null. A later change to
 * the caller's list therefore does not reach the summary, though the elements themselves are
 * shared. Getters hand back the stored Vector itself, and toString prints each list under its
 * label.
 */
package com.melvaza.deploy.archive;

import java.util.List;
import java.util.Vector;

public class TArchivalRunSummary implements java.io.Serializable {
    private String fJobID = null;
    private List fEdsToBeArchived = null;
    private List fEdsPreviouslyArchived = null;
    private List fEdsToBeDeleted = null;

    public TArchivalRunSummary() {
    }

    public TArchivalRunSummary(String jobID, List edsToBeArchived,
                               List edsPreviouslyArchived,
                               List edsToBeDeleted ) {
        setJobID(jobID);
        setEdsToBeArchived(edsToBeArchived);
        setEdsPreviouslyArchived(edsPreviouslyArchived);
        setEdsToBeDeleted(edsToBeDeleted);
    }

    /**
     * Goes through the four-argument constructor and so through the setters, which means each list
     * is copied again rather than shared with the source; a null source throws
     * NullPointerException on the first getter call.
     */
    public TArchivalRunSummary(TArchivalRunSummary from) {
        this( from.getJobID(),
              from.getEdsToBeArchived(),
              from.getEdsPreviouslyArchived(),
              from.getEdsToBeDeleted());
    }

    public void setJobID( String jobID) {
        if (jobID == null)
            fJobID = null;
        else
            fJobID = new String(jobID);
    }

    public String getJobID() {
        return fJobID;
    }

    /**
     * The Vector copy constructor copies element references, so the result is a shallow copy; the
     * same pattern applies to the other two list setters.
     */
    public void setEdsToBeArchived(List edsToBeArchived) {
        if (edsToBeArchived == null)
            fEdsToBeArchived = null;
        else
            fEdsToBeArchived = new Vector(edsToBeArchived);
    }

    /**
     * Returns the internal Vector, not a copy, so a caller that modifies it changes this summary.
     */
    public List getEdsToBeArchived() {
        return fEdsToBeArchived;
    }

    public void setEdsPreviouslyArchived(List edsPreviouslyArchived) {
        if (edsPreviouslyArchived == null)
            fEdsPreviouslyArchived = null;
        else
            fEdsPreviouslyArchived = new Vector(edsPreviouslyArchived);
    }

    public List getEdsPreviouslyArchived() {
        return fEdsPreviouslyArchived;
    }

    public void setEdsToBeDeleted(List edsToBeDeleted) {
        if (edsToBeDeleted == null)
            fEdsToBeDeleted = null;
        else
            fEdsToBeDeleted = new Vector(edsToBeDeleted);
    }

    public List getEdsToBeDeleted() {
        return fEdsToBeDeleted;
    }

    /**
     * A null list prints as nothing after its label, while a null job ID prints as the text null,
     * since StringBuffer.append writes that for a null String.
     */
    public String toString() {
        return (new StringBuffer()
            .append("Archival Run Summary:\n")
            .append("Workflow Job ID: ").append(getJobID()).append("\n")
            .append("Editions to be archived: ")
            .append(fEdsToBeArchived != null ? fEdsToBeArchived.toString() : "").append("\n")
            .append("Editions previously archived: ")
            .append(fEdsPreviouslyArchived != null ? fEdsPreviouslyArchived.toString() : "").append("\n")
            .append("Editions to be deleted: ")
            .append(fEdsToBeDeleted != null ? fEdsToBeDeleted.toString() : "").append("\n")
        .toString());
    }
}

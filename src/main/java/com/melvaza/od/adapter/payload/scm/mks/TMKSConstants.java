/*
 * Holds the fixed strings and numbers the adapter classes use to check the configuration and
 * assemble command-line arguments: the accepted schema version, executable and command names, flag
 * prefixes, option names, filter keywords and delimiters, and resync flag names.
 */
package com.melvaza.od.adapter.payload.scm.mks;

interface TMKSConstants
{
    /**
     * IWODMKSAdapter compares the configuration's schemaVersion against this value as a double and
     * rejects any other value.
     */
    static final double MKS_SCHEMA_VERSION = 1.0D;

    /**
     * getExecCommand returns this name either alone or appended to the configured directory.
     */
    static final String MKS_EXE                     = "si";
    
    static final String COMMAND_RESYNC              = "resync";
    
    static final String FLAG_LONG_OPT               = "--";
    static final String FLAG_SHORT_OPT              = "-";

    static final String FLAG_UNIV_BATCH             = "batch";
    static final String FLAG_UNIV_CWD               = "cwd";
    static final String FLAG_UNIV_SELECT_FILE       = "selectionFile";
    static final String FLAG_UNIV_FORCE_CONFIRM     = "forceConfirm";

    /**
     * These are the codes accepted by the TMKSFilterOption constructor, and any other value there
     * throws. AND emits one filter argument per condition, while OR joins all conditions into a
     * single argument.
     */
    static final int FLAG_FILTER_OPT_TYPE_OR = 0;
    static final int FLAG_FILTER_OPT_TYPE_AND = 1;
    /**
     * Placed between conditions in the OR form, for example "label:a,state:b".
     */
    static final String FLAG_FILTER_OPT_OR          = ",";
    /**
     * FilterOptionObject builds a condition as an optional negation mark, then the keyword, then
     * ":" and the name, then "=" and the value, for example "!attribute:owner=x".
     */
    static final String FLAG_FILTER_OPT_NEGATE      = "!";
    static final String FLAG_FILTER_OPT_KW_NAME_DELIM       = ":";
    static final String FLAG_FILTER_OPT_NAME_VALUE_DELIM    = "=";

    static final String FLAG_GEN_HOST_NAME          = "hostname";
    static final String FLAG_GEN_PORT               = "port";
    static final String FLAG_GEN_USER_NAME          = "user";
    static final String FLAG_GEN_PASSWORD           = "password";
    static final String FLAG_GEN_RECURSE            = "recurse";
    static final String FLAG_GEN_SANDBOX            = "sandbox";
    /**
     * Unlike the other flag names, this one already carries the long prefix and the "=", so
     * TMKSFilterOption appends a condition to it directly, giving "--filter=frozen".
     */
    static final String FLAG_FILTER_OPT             = "--filter=";
    
    /**
     * Keywords used by TMKSFilterOption; each one is the first part of a filter condition.
     */
    static final String FLAG_FILTER_OPT_ARCHIVE_SHARED      = "archiveshared";
    static final String FLAG_FILTER_OPT_ATTRIBUTE           = "attribute";
    static final String FLAG_FILTER_OPT_CHANGED             = "changed";
    static final String FLAG_FILTER_OPT_RULE                = "rule";
    static final String FLAG_FILTER_OPT_FILE                = "file";
    static final String FLAG_FILTER_OPT_FROZEN              = "frozen";
    static final String FLAG_FILTER_OPT_LABEL               = "label";
    static final String FLAG_FILTER_OPT_ANY_LABEL           = "anylabel";
    static final String FLAG_FILTER_OPT_LOCKED              = "locked";
    static final String FLAG_FILTER_OPT_STATE               = "state";
    static final String FLAG_FILTER_OPT_FORMAT              = "format";
    static final String FLAG_FILTER_OPT_WORKING_BRANCH      = "workingbranch";
    static final String FLAG_FILTER_OPT_DEFERRED            = "deferred";
    static final String FLAG_FILTER_OPT_MEMBER_ON_BRANCH    = "memberonbranch";
    static final String FLAG_FILTER_OPT_UNRESOLVED_MERGES   = "unresolvedmerges";
    static final String FLAG_FILTER_OPT_PENDING             = "pending";
    static final String FLAG_FILTER_OPT_WORK_IN_PROGRESS    = "workinprogress";
    static final String FLAG_FILTER_OPT_SPARSE_CONTENTS     = "sparsecontents";

    static final String FLAG_RESYNC_MERGE_TYPE      = "mergeType";
    static final String FLAG_RESYNC_ON_MERGE_CONFLICT = "onMergeConflict";    
    static final String FLAG_RESYNC_BY_CP           = "byCP";
    static final String FLAG_RESYNC_INCLUDE_DROPPED = "includeDropped";
    static final String FLAG_RESYNC_MERGE           = "merge";
    static final String FLAG_RESYNC_EXPAND          = "expand";
    static final String FLAG_RESYNC_OVERWRITE_CHANGED = "overwriteChanged";
    static final String FLAG_RESYNC_OVERWRITE_IF_PENDING = "overwriteIfPending";
    static final String FLAG_RESYNC_OVERWRITE_DEFERRED  = "overwriteDeferred";
    static final String FLAG_RESYNC_OVERWRITE_UNCHANGED = "overwriteUnchanged";
    static final String FLAG_RESYNC_POPULATE        = "populate";
    static final String FLAG_RESYNC_RESTORE_TIMESTAMP = "restoreTimestamp";
}

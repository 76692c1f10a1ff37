/*
 * Collects filter conditions and writes them into a TOdCommandLine as filter arguments, either one
 * argument per condition or all conditions joined into one. Each setter wraps its input in a
 * FilterOptionObject, whose toString renders the condition text. Setters that take a name append
 * to a lazily created Vector, while the flag-style setters replace a single object.
 * addToCommandLine walks every field in a fixed order and, depending on the type chosen at
 * construction, emits the conditions through getAndOpt or folds them together with appendOrOpt.
 */
package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.util.Vector;

public class TMKSFilterOption implements TMKSOption
{
    /**
     * Defaults to AND, but the constructor always overwrites it with a validated value.
     */
    private int                 fFilterOptionType   = TMKSConstants.FLAG_FILTER_OPT_TYPE_AND;
    
    /**
     * Single-object fields hold only the latest call, while Vector fields accumulate one entry per
     * accepted call and stay null until the first one.
     */
    private FilterOptionObject  fArchiveShare       = null;
    private Vector              fAttribute          = null;
    private Vector              fChanged            = null;
    private Vector              fRule               = null;
    private Vector              fFile               = null;
    private FilterOptionObject  fFrozen             = null;
    private Vector              fLabel              = null;
    private Vector              fAnyLabel           = null;
    private Vector              fLocked             = null;
    private Vector              fState              = null;
    private FilterOptionObject  fFormat             = null;
    private FilterOptionObject  fWorkingBranch      = null;
    private Vector              fDeferred           = null;
    private FilterOptionObject  fMemberOnBranch     = null;
    private FilterOptionObject  fUnresolvedMerges   = null;
    private Vector              fPending            = null;
    private FilterOptionObject  fWorkInProgress     = null;
    private FilterOptionObject  fSparseContents     = null;

    public TMKSFilterOption( int filterOptionType )
    {
        // Only the two type codes are accepted, and anything else throws before the object is
        // built.
        if( filterOptionType != TMKSConstants.FLAG_FILTER_OPT_TYPE_AND &&
            filterOptionType != TMKSConstants.FLAG_FILTER_OPT_TYPE_OR)
        {
            throw new TRetrievalUtilException( "***ERROR - Invalid MKS filter option." );
        }        
        // A fresh instance has no conditions, so addToCommandLine adds nothing until a setter is
        // called.
        fFilterOptionType =  filterOptionType;
    }
    
    public void setArchiveShare( boolean archiveShare )
    {
        // The condition is negated when the argument is false, so setArchiveShare(true) renders
        // "archiveshared" and setArchiveShare(false) renders "!archiveshared". The other boolean
        // setters follow the same rule.
        fArchiveShare = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_ARCHIVE_SHARED, !archiveShare );
    }
    
    public void setAttribute( String name, String value, boolean negate )
    {
        // Null or blank names are skipped silently. The value is passed untrimmed, and the
        // constructor trims it and drops it if it is blank.
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fAttribute == null )
        {
            fAttribute = new Vector();
        }
        // For example, name " owner ", value "x" and negate true render as "!attribute:owner=x".
        fAttribute.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_ATTRIBUTE, name.trim(), value, negate ) );
    }
    
    /**
     * This setter and the other name-only setters (rule, file, label, anylabel, locked, state,
     * deferred, pending) skip blank names, trim the name, create their list on first use and
     * append in call order, keeping duplicates.
     */
    public void setChanged( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fChanged == null )
        {
            fChanged = new Vector();
        }
        // Entries here carry no value, so they render as keyword and name only, for example
        // "changed:working".
        fChanged.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_CHANGED, name.trim(), negate ) );
    }
    
    public void setRule( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fRule == null )
        {
            fRule = new Vector();
        }
        fRule.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_RULE, name.trim(), negate ) );
    }

    public void setFile( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fFile == null )
        {
            fFile = new Vector();
        }
        fFile.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_FILE, name.trim(), negate ) );
    }

    public void setFrozen( boolean frozen )
    {
        fFrozen = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_FROZEN, !frozen );
    }

    public void setLabel( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fLabel == null )
        {
            fLabel = new Vector();
        }
        fLabel.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_LABEL, name.trim(), negate ) );
    }

    public void setAnyLabel( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fAnyLabel == null )
        {
            fAnyLabel = new Vector();
        }
        fAnyLabel.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_ANY_LABEL, name.trim(), negate ) );
    }

    public void setLocked( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fLocked == null )
        {
            fLocked = new Vector();
        }
        fLocked.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_LOCKED, name.trim(), negate ) );
    }

    public void setState( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fState == null )
        {
            fState = new Vector();
        }
        fState.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_STATE, name.trim(), negate ) );
    }

    public void setFormat( String name, boolean negate )
    {
        // Unlike the list setters, this one does no blank check. A null or blank name leaves only
        // the keyword, "format" or "!format", and a later call replaces the earlier one.
        fFormat = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_FORMAT, name, negate );
    }

    public void setWorkingBranch( boolean workingBranch )
    {
        fWorkingBranch = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_WORKING_BRANCH, !workingBranch );
    }

    public void setDeferred( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fDeferred == null )
        {
            fDeferred = new Vector();
        }
        fDeferred.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_DEFERRED, name.trim(), negate ) );
    }

    public void setMemberOnBranch( boolean memberOnBranch )
    {
        fMemberOnBranch = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_MEMBER_ON_BRANCH, !memberOnBranch );
    }

    public void setUnresolvedMerges( boolean unresolvedMerges )
    {
        fUnresolvedMerges = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_UNRESOLVED_MERGES, !unresolvedMerges );
    }

    public void setPending( String name, boolean negate )
    {
        if( name == null || name.trim().length() == 0 )
            return;
        
        if( fPending == null )
        {
            fPending = new Vector();
        }
        fPending.addElement( new FilterOptionObject( 
            TMKSConstants.FLAG_FILTER_OPT_PENDING, name.trim(), negate ) );
    }

    
    public void setWorkInProgress( boolean workInProgress )
    {
        fWorkInProgress = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_WORK_IN_PROGRESS, !workInProgress );
    }

    public void setSparseContents( boolean sparseContents )
    {
        fSparseContents = new FilterOptionObject( TMKSConstants.FLAG_FILTER_OPT_SPARSE_CONTENTS, !sparseContents );
    }

    /**
     * Reads the fields as they are at call time, so it should be called after all setters.
     */
    public void addToCommandLine( TOdCommandLine commandLine )
    {
        // The field order below fixes the order of conditions on the command line in both modes.
        switch( fFilterOptionType )
        {
        case TMKSConstants.FLAG_FILTER_OPT_TYPE_AND:
            // Each non-empty condition becomes its own argument, for example "--filter=frozen" and
            // "--filter=label:a".
            getAndOpt( commandLine, fArchiveShare );
            getAndOpt( commandLine, fAttribute );
            getAndOpt( commandLine, fChanged );
            getAndOpt( commandLine, fRule );
            getAndOpt( commandLine, fFile );
            getAndOpt( commandLine, fFrozen );
            getAndOpt( commandLine, fLabel );
            getAndOpt( commandLine, fAnyLabel );
            getAndOpt( commandLine, fLocked );
            getAndOpt( commandLine, fState );
            getAndOpt( commandLine, fFormat );
            getAndOpt( commandLine, fWorkingBranch );
            getAndOpt( commandLine, fDeferred );
            getAndOpt( commandLine, fMemberOnBranch );
            getAndOpt( commandLine, fUnresolvedMerges );
            getAndOpt( commandLine, fPending );
            getAndOpt( commandLine, fWorkInProgress );
            getAndOpt( commandLine, fSparseContents );
            break;
        case TMKSConstants.FLAG_FILTER_OPT_TYPE_OR:
            // Starts empty so that the first condition is added without a leading comma.
            String orFilterOption = "";
            orFilterOption = appendOrOpt( fArchiveShare, orFilterOption );
            orFilterOption = appendOrOpt( fAttribute, orFilterOption );
            orFilterOption = appendOrOpt( fChanged, orFilterOption );
            orFilterOption = appendOrOpt( fRule, orFilterOption );
            orFilterOption = appendOrOpt( fFile, orFilterOption );
            orFilterOption = appendOrOpt( fFrozen, orFilterOption );
            orFilterOption = appendOrOpt( fLabel, orFilterOption );
            orFilterOption = appendOrOpt( fAnyLabel, orFilterOption );
            orFilterOption = appendOrOpt( fLocked, orFilterOption );
            orFilterOption = appendOrOpt( fState, orFilterOption );
            orFilterOption = appendOrOpt( fFormat, orFilterOption );
            orFilterOption = appendOrOpt( fWorkingBranch, orFilterOption );
            orFilterOption = appendOrOpt( fDeferred, orFilterOption );
            orFilterOption = appendOrOpt( fMemberOnBranch, orFilterOption );
            orFilterOption = appendOrOpt( fUnresolvedMerges, orFilterOption );
            orFilterOption = appendOrOpt( fPending, orFilterOption );
            orFilterOption = appendOrOpt( fWorkInProgress, orFilterOption );
            orFilterOption = appendOrOpt( fSparseContents, orFilterOption );
            
            // When every field is null or renders empty, no filter argument is added at all;
            // otherwise a single argument such as "--filter=frozen,label:a" is added.
            if( orFilterOption.equals( "" ) == false )
            {
                commandLine.addArgument( TMKSConstants.FLAG_FILTER_OPT + orFilterOption );
            }
            break;
        }
    }
    
    /**
     * Expands a list into one argument per entry, and a null list adds nothing.
     */
    private void getAndOpt( TOdCommandLine commandLine, Vector option )
    {
        if( option == null )
            return;
        
        for( int i=0; i < option.size(); i++ )
        {
            getAndOpt( commandLine, (FilterOptionObject)option.get( i ) );
        }
    }
    
    /**
     * Prefixes the rendered condition with FLAG_FILTER_OPT, so a negated frozen flag gives
     * "--filter=!frozen".
     */
    private void getAndOpt( TOdCommandLine commandLine, FilterOptionObject optionObj )
    {
        if( optionObj == null )
            return;
        
        // An object with a blank keyword renders "" and is skipped, so no bare "--filter="
        // argument is added.
        String option = optionObj.toString();
        if( option.equals( "" ) == false )
        {
            commandLine.addArgument( TMKSConstants.FLAG_FILTER_OPT + option );
        }
    }
    
    /**
     * Folds each entry of the list into the running string in list order, and returns the input
     * unchanged for a null list.
     */
    private String appendOrOpt( Vector option, String input )
    {
        if( option != null )
        {
            for( int i=0; i < option.size(); i++ )
            {
                input = appendOrOpt( (FilterOptionObject)option.get( i ), input ); 
            }
        }
        return input;
    }

    /**
     * Adds a comma only between conditions: with input "" and "frozen" the result is "frozen", and
     * then adding "label:a" gives "frozen,label:a". An empty rendering leaves the input as it is.
     */
    private String appendOrOpt( FilterOptionObject optionObj, String input )
    {
        if( optionObj != null )
        {
            String option = optionObj.toString();
            if( option.length() > 0 )
            {
                if( input.equals( "" ) )
                { 
                    return input + option; 
                }
                return input + TMKSConstants.FLAG_FILTER_OPT_OR + option;
            }
        }
        return input;
    }
    
    /**
     * Inner class holding one condition: a keyword, an optional name, an optional value and a
     * negation flag. The shorter constructors fill the missing parts with null or false and
     * delegate to the four-argument one.
     */
    class FilterOptionObject
    {
        private String  fFilterOptionKeyword    = null;
        private String  fName                   = null;
        private String  fValue                  = null;
        private boolean fNegate                 = false;
        
        public FilterOptionObject( String filterOptionKeyword )
        {
            this( filterOptionKeyword, false );
        }

        public FilterOptionObject( String filterOptionKeyword, boolean negate )
        {
            this( filterOptionKeyword, null, null, negate );
        }
        
        public FilterOptionObject( String filterOptionKeyword, String name )
        {
            this( filterOptionKeyword, name, false );
        }
        
        public FilterOptionObject( String filterOptionKeyword, String name, boolean negate )
        {
            this( filterOptionKeyword, name, null, negate );
        }
        
        public FilterOptionObject( String filterOptionKeyword, String name, String value )
        {
            this( filterOptionKeyword, name, value, false );
        }

        public FilterOptionObject( String filterOptionKeyword, String name, String value, boolean negate )
        {
            // Each part is trimmed and kept only if it is non-blank and the part before it was
            // kept, so a value without a name, or a name without a keyword, is dropped.
            if( filterOptionKeyword != null &&
                ( filterOptionKeyword = filterOptionKeyword.trim() ).length() != 0 )
            {
                fFilterOptionKeyword    = filterOptionKeyword;

                if( name != null &&
                    ( name = name.trim() ).length() != 0 )
                {
                    fName = name;
                    if( value != null &&
                        ( value = value.trim() ).length() != 0 )
                    {
                        fValue = value;
                    }
                }
            }
            // Negation is stored even when the keyword is dropped, but toString ignores it in that
            // case.
            fNegate = negate;
        }

        public String toString()
        {
            // With no keyword the condition renders as an empty string, which both emit paths
            // treat as absent.
            if( fFilterOptionKeyword == null )
            {
                return "";
            }

            String filterOption = "";
            // The mark goes before the keyword, giving for example "!locked:name" rather than
            // "locked:!name".
            if( fNegate )
            {
                filterOption += TMKSConstants.FLAG_FILTER_OPT_NEGATE;
            }

            filterOption += fFilterOptionKeyword;
            if( fName != null )
            {
                filterOption += TMKSConstants.FLAG_FILTER_OPT_KW_NAME_DELIM + fName;
            }
            if( fValue != null )
            {
                filterOption += TMKSConstants.FLAG_FILTER_OPT_NAME_VALUE_DELIM + fValue;
            }
            
            return filterOption;
        }
    }
}

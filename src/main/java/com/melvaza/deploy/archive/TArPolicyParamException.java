/*
 * Unchecked exception for a rejected archive policy parameter. Its message is always
 * INVALID_AR_PARAMETER. The parameter's name, one of the constants below, and its value as text
 * are kept in separate fields, and toString combines them. Because it extends RuntimeException,
 * callers need not declare it.
 */
package com.melvaza.deploy.archive;

import java.io.Serializable;

public class TArPolicyParamException extends RuntimeException implements Serializable {
    static final long serialVersionUID = 0L;

	// A set of parameter names
	public static final String INVALID_AR_PARAMETER          = "INVALID_AR_PARAMETER";

    public static final String UNDOCUMENTED_AR_PARAMETER     = "UNDOCUMENTED_AR_PARAMETER";

    public static final String OP_TYPE                       = "OP_TYPE";

    // EditionsRule
    public static final String OP_NUM_EDITIONS               = "OP_NUM_EDITIONS";

    public static final String OP_IF_OLDER_THAN_LEN          = "OP_IF_OLDER_THAN_LEN";

    public static final String OP_IF_OLDER_THAN_TYPE         = "OP_IF_OLDER_THAN_TYPE";

    public static final String OP_NUM_SELECTED_EDITIONS      = "OP_NUM_SELECTED_EDITIONS";

    // AutoRecurrencePolicy
    public static final String BRANCH_VPATH                  = "BRANCH_VPATH";

    public static final String FREQUENCY                     = "FREQUENCY";

    public static final String START_TIME                    = "START_TIME";

    public static final String USERNAME                      = "USERNAME";

    public static final String LOCALE                        = "LOCALE";

    public static final String NO_RULES_DEFINED              = "NO_RULES_DEFINED";

	/**
	 * Both fields start as empty strings and stay that way when a constructor receives null for
	 * them.
	 */
	private String fInvalidParam = "";
	private String fValue = "";

	// Fill in the details.
	public TArPolicyParamException( final String paramName, final String val ) {
		super( "INVALID_AR_PARAMETER" );
		// Null names are skipped because setInvalidParameter calls equals on its argument and
		// would throw.
		if( paramName != null )
			setInvalidParameter( paramName );
		if( val != null )
			setValue( val );
	}

	// Parameter name only, no value
	public TArPolicyParamException( final String paramName ) {
		super( "INVALID_AR_PARAMETER" );
		if( paramName != null )
			setInvalidParameter( paramName );
	}

	// Setters

	// Can't, won't have no blank parameters
	public void setInvalidParameter( final String paramName ) {
		// A blank name is replaced by UNDOCUMENTED_AR_PARAMETER, so once this setter has run the
		// parameter field is never empty.
		if( paramName.equals( "" ))
			fInvalidParam = UNDOCUMENTED_AR_PARAMETER;
		else
			fInvalidParam = paramName;
	}

	public String getInvalidParameter() {
		return fInvalidParam;
	}

	public void setValue( final String value ) {
		fValue = value;
	}

	public String getValue() {
		return fValue;
	}

    @Override
	public String toString() {
		// Example: checkOpNumEds(-1) gives "message: INVALID_AR_PARAMETER", "Invalid Archive
		// Parameter: OP_NUM_EDITIONS" and "Value: -1" on separate lines.
		return new StringBuffer()
			.append( "message: " )
			.append( super.getMessage() )
			.append( "\nInvalid Archive Parameter: " )
			.append( fInvalidParam )
			.append( "\nValue: " )
			.append( fValue )
			.toString();
	}
}

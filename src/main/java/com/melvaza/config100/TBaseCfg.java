package com.melvaza.config100;

import com.melvaza.log.TLogResourceEvent;
import com.melvaza.log.TLogger;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of configuration items read from a DOM element: name and comment, validity, collected
 * errors, parameters in scope, parent and logger. When a "use" target is set, name and comment
 * reads and writes go through it.
 */
public abstract class TBaseCfg implements Serializable {
	public static String od_install_home = null;
	protected static final boolean kDEBUG = false;
	protected static final boolean NEVER = false;
	protected static final String kPathSep = "/";
	// Attribute names
	protected static final String kAttrName      = "name" ;
	protected static final String kAttrComment   = "comment" ;
	protected static final String kAttrUse       = "use" ;
	protected static final String kAttrParameterNS     = "parameterNS" ;

	/**
	 * Dictionary key whose value is the current namespace, read by getValueInScope; it shares the
	 * dictionary with the parameters.
	 */
	public static final String kParameterNSKey = "__iwod.parameterNS";
	
	/**
	 * Configuration item "is valid" flag.
	 */
	protected boolean fIsValid;
    
    /**
     * Configuration item "use" referencing object.
     */
    protected TBaseCfg fUse;
	
	/**
	 * Configuration item "name" attribute value string.
	 */
	protected String fName;
    
    /**
     * Configuration item "comment" attribute value string.
     */
    protected String fComment;
    
	/**
	 * Dictionary of parameters in scope for this object.
	 */
	protected Dictionary fParameters;
	
	/**
	 * Vector of error objects (of type TConfigErrorBase)
	 */
	protected Vector fErrorVector;
	
    /**
     * Reference to parent (containing) object.
     */
    protected TBaseCfg      fParent;

    /**
     * Reference to Parent's logger.
     */
    protected TLogger fLogger;
    /**
     * Strings used for attribute values and descriptive output.
     */
    public final static String kYesString			= "yes";
    public final static String kNoString			= "no";
	public final static String kUnknownString       = "unknown";
    public final static String kEmptyString			= "<empty>";
    public final static String kNullString			= "<null>";
	public final static String kNonNullString       = "<non-null>";
	public static final String kUnspecifiedString   = "unspecified";
	
	// Constants for setting checkElement flags
	public final static boolean kCheckElement = true;
	public final static boolean kDoNotCheckElement = false;
	
	/**
	* Various constants related to type fields.
	*/
	public final static String kSourceString      = "source";
	public final static String kTargetString      = "target";
	
	/**
	 * Constants used both for "scheme" element and deploy "on" attribute.
	 */
	public static final String kSuccessString		= "success";
	public static final String kFailureString		= "failure";
	public static final String kAlwaysString		= "always";
	
	
	/**
	* Constants related to the scheme elements' type field.
	*/
	public final static String kFileSystemString  = "file system";
	public final static String kTeamSiteString    = "TeamSite";
	public final static String kCustomString      = "custom";

	/*
	* Constants and used with destination attribute of deploy element.
	*/
	public static final String kDnrFileString      = "file";
	public static final String kDnrDirString       = "directory";
	public static final String kDnrDeployString    = "deployment";
	
	/*
     * Constants used with deploy "when" attribute.
     */
    public static final String kWhenBeforeString		= "before";
    public static final String kWhenAfterString		= "after";

	/**
	 * Constants for yes/no attribute values.
	 */
	protected static final int kUndefined = 0;
	public static final int kUnspecified = -1;
	public static final int kYes = 101;
	public static final int kNo  = 102;

	/**
	 * Constants for various allowed settings.
	 */
	public static final String kModeSerialString = "serial";
	public static final String kModeParallelString = "parallel";
	
	/**
	 * Constants for transactional state.
	 */
	public static final int kStateNotDefined = -1;
	public static final int kStateIsTransactional = 101;
	public static final int kStateIsNotTransactional = 102;
	
	/**
	 * Various string related constants.
	 */
	// Character indicating start of parameter name.
	public static final char kParameterStart = '$' ;
	// Escaped parameter start: two consecutive parameter start characters.
	public static final String kEscapedParameterStart = new StringBuffer().append(TBaseCfg.kParameterStart).append(TBaseCfg.kParameterStart).toString();
	// character indicating end of parameter name.
	public static final char kParameterEnd = '^';
	// character indicating start of parameter default value
	public static final char kParameterDefValStart = '[';
	// character indicating end of parameter default value
	public static final char kParameterDefValEnd = ']';
	/**
	 * Group 1 is "$" or "$$" plus a word name, group 2 an optional '^' ending the name, group 3 an
	 * optional bracketed default and group 4 its text. For "$host^[localhost]" they are "$host",
	 * "^", "[localhost]" and "localhost". The default stops at the first ']'.
	 */
	private static Pattern paramPattern = Pattern.compile("(\\$\\$?\\w+)(\\^)?(\\[(.*?)\\])?");
	
	public static final char kParameterNSDelimiter = '.';
	public static final String kParameterNSDelimiterAsString = new Character(TBaseCfg.kParameterNSDelimiter).toString();

	
	public TBaseCfg(String name)
	{
		this.setName(name);
	}
	
	public TBaseCfg(String name, String comment)
	{
		this.setName(name);
		this.setComment(comment);
	}
	/**
	 * General constructor to be used by sub-classes.
	 * @param rootElement  Low level DOM element containing data.
	 * @param parameters  Dictionary of parameters in scope.
	 * @param parent  Reference to containing object (if any)
	 */
	public TBaseCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) 
	{
		// ensure we are looking for attribute with correct text
		String tName = getAttribute(rootElement, kAttrName, parameters, kDoNotCheckElement);
		// getAttribute can still return "" when every parameter in the value substitutes to
		// nothing, so that case is also stored as null.
		if ((tName == null) || (tName.length() == 0))
		{
			fName = null;
		}
		else
		{
			fName = tName;
		}

        String tComment = getAttribute(rootElement, kAttrComment, parameters, kDoNotCheckElement);

		if ((tComment == null) || (tComment.length() == 0))
		{
			fComment = null;
		}
		else
		{
			fComment = tComment;
		}
		fParameters	= parameters;
		fParent = parent;
		fLogger = null;
	}

	
	/**
	 * General constructor to be used by sub-classes.
	 * @param rootElement  Low level DOM element containing data.
	 * @param parameters  Dictionary of parameters in scope.
     * @param chkElement @link kCheckElement 
	 */
	public TBaseCfg(Element rootElement, Dictionary parameters, boolean chkElement) 
	{
		// Parent is always null here, so errors recorded by this object land in its own vector and
		// logging looks for its own logger.
		this(rootElement, parameters, kDoNotCheckElement, null);
	}

	
	/**
	 * General constructor to be used by sub-classes.
	 * @param rootElement  Low level DOM element containing data.
	 * @param parameters  Dictionary of parameters in scope.
	 * @param chkElementType @link kCheckElement 
	 * @param parent  Reference to containing object (if any)
	 */
	public TBaseCfg(Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent) 
	{
		// The flag has no effect; this behaves like the three-argument element constructor.
		this(rootElement, parameters, parent);
	}

    
    /**
	 * Basic constructor for base class.  
	 * Used when there is no parameter dictionary or parent available.
	 */
	public TBaseCfg(Element rootElement) 
	{
		this(rootElement, null, null);
	}

    /**
	 * Accessor for configuration item "name" attribute value string.
	 * @return String
	 */
	public String getName()
	{
        // A "use" target takes over: its name is returned and fName is ignored.
        if (fUse != null) {
            return fUse.getName();
        }
		return fName;
	}


    /**
	 * Accessor for configuration item "comment" attribute value string.
	 * @return String
	 */
	public String getComment()
	{
        if (fUse != null) {
            return fUse.getComment();
        }
        return fComment;
	}
    
	
	/**
	 * Accessor for configuration item "is valid" flag.
	 * @return boolean
	 */
	public boolean isValid()
	{
		return fIsValid;
	}

    
    /**
	 * Accessor for string form of "is valid" flag.
	 * @return "yes" if fIsValid is true, "no" otherwise
	 */
    public String getIsValidAsString()
    {
        if (fIsValid) {
            return kYesString.toString();
        }
        return kNoString.toString();
    }
    
	
    /**
	 * Accessor for reference object in "use" flag.
	 * @return reference to use object, if set, NULL if not
	 */
	public TBaseCfg getUse()
	{
		return fUse;
	}
    
    
    /**
     * Set method for fUse field.
     */
    public void setUse(TBaseCfg use)
	{
		 fUse = use;
	}
    
    
	/**
	 * Accessor for error vector.
	 * @return Vector of TConfigErrorBase objects
	 */
	public Vector getErrorSet()
	{
		return fErrorVector;
	}

	
	/**
	 * Provide access to set errorSet.
	 */
	public void setErrorSet(Vector errorSet)
	{
		fErrorVector = errorSet;
	}
	
	
	/*
	 * Check for presence of configuration errors/warnings.
	 * @return true if config has errors or warnings, false otherwise
	 */
	public boolean hasErrors()
	{
		if (fErrorVector != null && ! fErrorVector.isEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Append errors to end of this object's error vector.
	 * @param errorSet Vector of configuration errors/warnings
	 * @return true if the error vector changed, false otherwise
	 */ 
	public boolean addErrors(Vector errorSet)
	{
		// Unlike addErrorToVector, this appends to this object's own vector. A null errorSet makes
		// Vector.addAll throw NullPointerException.
		if (this.getErrorSet() == null)
		{
			this.setErrorSet(new Vector(10,10));
		}
		return this.getErrorSet().addAll(errorSet);  
	}
	
    
    /**
	 * Access method for parameter dictionary in scope for this object.
	 */
	public Dictionary getParameters()
	{
		return fParameters;
	}

	
	/**
	 * Provide access to set fParameters.
	 */
	public void setParameters(Dictionary parameters)
	{
		fParameters = parameters;
	}
	
	
	/**
	 * Access method for reference to containing object.
	 */
	public TBaseCfg getParent()
	{
		return fParent;
	}

	
	/**
	 * Provide access to set parent reference.
	 */
	public void setParent(TBaseCfg parent)
	{
		fParent = parent;
	}
    
    
	/**
     * Accessor method for logging.
     */
    public TLogger getLogger()
    {
		return fLogger;
	}
    
    
    /**
     * @param logger  Reference to logger object that this object will adopt.
     */
    public void setLogger(TLogger logger)
    {
		fLogger = logger;
	}
    
    
	/**
	 * A better ToString() method.
	 * @param prefix  String to put at beginning of the output.
	 * @return  Full multi-line description for object.
	 */
	public String myToString(String prefix) 
	{
		StringBuffer buf = new StringBuffer();
        
		buf.append(prefix);
	
		// fName and fComment are read directly, so a use target's values are not shown.
		if (!isValid())  
		{
			buf.append("(invalid configuration element)" + "\n");
		}	
		buf.append("Configuration information <"+ this.getClass().getName()+ '>'+ "\n");
	
		buf.append("name=");
		if (fName == null)
		{
			buf.append(kEmptyString + " : ");
		}
		else
		{
			buf.append(fName + " : ");
		}
		if (fComment == null)
		{
			buf.append(kEmptyString + " : ");
		}
		else
		{
			buf.append(fComment + " : ");
		}

		buf.append("isValid=");
		if (isValid())
		{
			buf.append(kYesString + " : ");
		}
		else
		{
			buf.append(kNoString + " : ");
		}
		
		buf.append("use=");
		if (fUse != null)
		{
			buf.append(kNonNullString + " : ");
		}
		else
		{
			buf.append(kNullString + " : ");
		}
		
		buf.append("dictionary=");
		if (fParameters != null)
		{
			buf.append(kNonNullString + "\n");
		}
		else
		{
			buf.append(kNullString + "\n");
		}
		buf.append("parent    =");
		if (fParent != null)
		{
			buf.append(fParent.getClass().getName()+ "\n");
		}
		else
		{
			buf.append(kNullString + "\n");
		}
		buf.append("error vector=");
		if (fErrorVector != null)
		{
			if (! fErrorVector.isEmpty())
			{
				buf.append(TSetFormatter.setToString(fErrorVector));
			}
			else
			{
				buf.append(kEmptyString);
			}
		}
		else
		{
			buf.append(kNullString);
		}
		return buf.toString();
	}
	
	/**
	 * Default ToString() method.
	 * @return  Description for object.
	 */
	public String toString() 
	{
		return myToString("");
	}
	
	
	/**
	 * Substitute parameter values.
	 * @param  input  String containing parameters that need
	 *         substitution.
	 * @param  dict  Dictionary of parameters that can be
	 *         substituted.
     * @param  warn  if true then when we're subbing a param with empty string
     *         a warning will be logged.
	 * @return  Updated version of original String with parameters
	 *          substituted.
	 */
	static public String substituteParameters(String input, Dictionary dict, boolean warn)
    { 
    	// Text between matches is copied from ptrToMatchEnd, the end of the previous match, so
    	// unmatched text is kept verbatim. Input must not be null.
    	int ptrToMatchEnd = 0;
		StringBuffer outBuf = new StringBuffer();

		String outStr;
		Matcher matcher = paramPattern.matcher(input);
		boolean result = matcher.find();
		if (result)
		{
			do
			{
				outBuf.append(input.substring(ptrToMatchEnd, matcher.start()));
		    	String paramToSub = matcher.group(1);		//$$Symbol
		    	String paramEndMarker  = matcher.group(2);	//^
		    	String defaultValueHolder = matcher.group(3);  //[something]
		    	String paramDefaultValue = matcher.group(4);
				// An escaped "$$home" keeps its '^' and bracket text and is not looked up; the
				// final collapse turns it into "$home".
				if (paramToSub.startsWith(TBaseCfg.kEscapedParameterStart))	
				{
		    		// We matched $$[something], leave the $$ without parameter substitution
		    		outBuf.append(paramToSub);
		    		if (paramEndMarker!=null)
		    			outBuf.append(paramEndMarker);
		    		if (defaultValueHolder!=null)
		    			outBuf.append(defaultValueHolder);
		    	}
		    	else
		    	{
		    	    // We matched $Symbol^[ABC]
			    	String paramName = paramToSub.substring(1);
			        // A null dictionary finds nothing, so the default or an empty string is used.
			        String valInScope = getValueInScope(dict, paramName);
			        if (valInScope!=null)
			        {	
			        	//It is in scope, so put it in the output
			        	outBuf.append(valInScope);
			        } 
			        else if (paramDefaultValue!=null)
			        {
			        	//Not in scope, but we have a defalt value so use it
			        	// $Symbol[ABC]
			        	outBuf.append(paramDefaultValue);
			        }	
			        else 
			        {   
			            // Only an undefined parameter with no default warns; a defined empty value
			            // or an empty default is substituted silently.
			            if (warn) {
			                Debug.log(
			                    "SubstituteParameters", 
			                    104, 
			                    "Replacing undefined parameter $" + paramName + " with empty string");
			            }
			        	// not in scope, just sub with empty string
			        	outBuf.append("");
			        }//else
		        }//else
	        	ptrToMatchEnd = matcher.end();
	        	result = matcher.find();
			}//do
			while (result);
			outBuf.append(input.substring(ptrToMatchEnd));
	
			// The "$$" collapse below also runs over substituted values and defaults, so a value
			// "a$$b" comes out as "a$b".
			outStr = outBuf.toString();
		}
		else
		{
			// Input with no parameter still goes through the collapse, so "$$" becomes "$" here
			// too.
			outStr = input;
		}
		
		// Collapse escaped parameter starts into a single one
		outStr = outStr.replaceAll("\\$\\$", "\\$");
		
		return outStr;
	}//substituteParameters
	
	
	/**
	 * Test if provided value string has been initialized.
	 * The test is type dependent.
	 * @param  value  Object to be tested.
	 * @return  true if object is initialized, false otherwise.
	 */
	static public boolean isInitialized(Object value) 
	{
		// "" and an Integer equal to kUnspecified (-1) count as uninitialized, as does any type
		// other than String or Integer.
		if (value == null) // Null is easy test
			return false;

		if (value instanceof String)
		{
			String tString = (String)value;
			if (tString.length() != 0)
				return true;
		} 
		else if (value instanceof Integer)
		{
			Integer tInt = (Integer)value;
			if (tInt.intValue() != kUnspecified)
				return true;
		} else
		{
			return false;  // invalid type
		}
			return false;
	}
	
	
	/**
     * Traverse child elements of root element, 
	 * calls visitor on each one, 
     * returns status of traversal.
	 */
	public static boolean TraverseChildElements(Element rootElement, TNodeVisitor visitor, TBaseCfg parent)
	{
		// Stops at the first visitor failure and returns false. Non-element children such as text
		// and comments are skipped, and an element with no children gives true.
		boolean retCode = true;  // Assume success
		Node currNode = rootElement.getFirstChild();

		while (currNode != null)
		{
			// Process only element nodes
			if (currNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if (!visitor.VisitNode(currNode, parent))
				{
					retCode = false;
					break;
				}
			}
			currNode = currNode.getNextSibling(); 
		}  // while
		return retCode;
	}
	
	
	/**
	 * Return string representation of value.
	 * (Specialized to empty and null cases)
	 * @return String "<empty>" or "<null>" if empty ("") or null 
	 *                respectively.  Otherwise the value is
	 *                returned as normal.
	 */
	public static String buildString(Object value, String suffix)
	{
		StringBuffer buf = new StringBuffer();
		// "" shows as "<empty>" and null as "<null>"; the suffix is appended only when non-null.
		if (value != null)
		{
			if (value.toString().length() == 0)
			{
				buf.append(kEmptyString.toString());
			} 
			else
			{
				buf.append(value.toString());
			}
		}
		else
		{
			buf.append(kNullString.toString());
		}
		if (suffix != null)
		{
			buf.append(suffix.toString());
		}
		return buf.toString();
	}
	
    
    /**
	 * Do nothing constructor.
	 */
	protected TBaseCfg()
	{
		fName = null;
		fComment = null;
		fUse = null;
		fIsValid = false;
		fParameters = null;
		fParent = null;
	}
	
	
	/**
	 * Name setter.
	 */
	public void setName(String name)
	{
        // Both the use target and the local field are written, so the local value is current if
        // the target is later cleared.
        if (fUse != null) {
            fUse.setName(name);
        }
		fName = name;
	}
	
    
	/**
	 * Comment setter.
	 */
	public void setComment(String comment)
	{
        if (fUse != null) {
            fUse.setComment(comment);
        }
		fComment = comment;
	}
	
	
	/**
     * log config error, using msg string directly.
     * put msg into vector too.
	 * @param msg  String to emit.
	 */
	public void CfgError(String msg)
	{
		Debug.log(this.getClass().getName(), 103, msg);
		addErrorToVector(null, 103, msg, null, this.getClass().getName());
		SetValidity(false);

	}
	
	
    /**
     * log config error, using resource key and message argument array.
     * put msg into vector too.
	 * @param msgKey   String key into config properties file
     * @param parms    Array of string substituion values
     * @param msg      literal non-internationalized string message
	 */
	public void CfgError(String msgKey,
						 Object[] parms,
						 String msg)
	{
		// The literal message is stored here and the two-argument form stores another entry with
		// the key alone, so each call adds two entries.
		addErrorToVector(msgKey, 103, msg, parms, this.getClass().getName());
		// delegate logging to the two-argument form
		CfgError(msgKey, parms);	
	}

	
    /**
     * log config error, using resource key and message argument array.
	 * @param msgKey   String key into config properties file
	 * @param parms    Array of string substituion values
	 */	
	public void CfgError(String msgKey,
						 Object[] parms)
	{
		// Logging uses the parent's class and logger when there is a parent. With no logger, an
		// extra entry is recorded instead. Errors are class 103 and always clear validity.
		addErrorToVector(msgKey, 103, null, parms, this.getClass().getName());	
		TLogger logger = null;
		Class<?> logClass = null;
    	TBaseCfg owner = getParent();
		if (owner == null)
		{
			owner = this;
		}
		logClass = owner.getClass();
		logger = owner.getLogger();

		if (logger == null)
		{
			addErrorToVector(null, 103, "CfgError: Logger was null!!!", null, this.getClass().getName());
		}
		else
		{
			logger.logEvent(new TLogResourceEvent(logClass, "", msgKey, 2, parms));
		}
		SetValidity(false);
	}

	
    /** 
     * Log config warning directly without resource file.
     */
	public void CfgWarning(String msg)
	{
		// Warnings are class 104 and leave validity unchanged.
		Debug.log(this.getClass().getName(), 104, msg);
		addErrorToVector(null, 104, msg, null, this.getClass().getName());
	}

    /**
     * Log config warning using resource key and message argument array.
	 * @param msgKey   String key into config properties file
     * @param parms    Array of string substituion values
     * @param msg      literal non-internationalized string message
     */
	public void CfgWarning(String msgKey,
						   Object[] parms,
						   String msg)
	{
		addErrorToVector(msgKey, 104, msg, parms, this.getClass().getName());

		// delegate logging to the two-argument form
		CfgWarning(msgKey, parms);
	}

	/**
	 * Log config warning using resource key and message argument array.
	 */
	public void CfgWarning(String msgKey,
						   Object[] parms)
	{
		addErrorToVector(msgKey, 104, null, parms, this.getClass().getName());
		getParent();
		TLogger logger = null;
		Class<?> logClass = null;
    	TBaseCfg owner = getParent();
		if (owner == null)
		{
			owner = this;
		}
		logClass = owner.getClass();
		logger = owner.getLogger();
		if (logger == null)
		{
			addErrorToVector(null, 104, "CfgWarning: Logger was null.", null, this.getClass().getName());
		}
		else
		{
			logger.logEvent(new TLogResourceEvent(logClass, "", msgKey, 4, parms));
		}
	}
	
	
    /**
     * Add an error to the parent's error vector.
     * Create the error vector if necessary.
     * NOTE: Called from CfgError and CfgWarning methods.
     */
	public void addErrorToVector(String msgKey,
								 int msgClass,
								 String msg,
								 Object[] parms,
								 String details)
	{
		// Entries go to the immediate parent's vector when there is one, so a child's own
		// hasErrors() can be false while its problems sit with the parent.
		TBaseCfg parent = getParent();
		if (parent == null)
		{
			parent = this;
		}
		Vector errorVector = parent.getErrorSet();

		if (errorVector == null)
		{
			parent.setErrorSet(new Vector(10,10));
			errorVector = parent.getErrorSet();
		}
		TConfigErrorBase err = new TConfigErrorBase(msgKey, msgClass, msg, parms, details);
		errorVector.addElement(err);
	}

	
    /**
	 * Set state of "is valid" flag.
	 * @param newValiditySetting  New setting value
	 */
	public void SetValidity(boolean newValiditySetting)
	{
		fIsValid = newValiditySetting;
	}
	
	
    /**
     * Traverse child elements of "this" element, using visitor for
     * detailed work.
     */
	public boolean TraverseChildElements(Element rootElement, TNodeVisitor visitor)
	{
		return TBaseCfg.TraverseChildElements(rootElement, visitor, this);
	}
	
	
    /**
	 * Put quotes around argument string, return the result.
	 * @param input String to quote.
	 * @return input+quotes.
	 */
	
	public static String InQuotes(String input)
	{
		// A null input gives an empty pair of quotes; "port" comes back wrapped in double quotes.
		if (input == null)
		{
			return "\"\"";	// Null input yields a pair of quotes
		}
		return new StringBuffer().append('\"').append(input).append('\"').toString();
	}

	
	 /**
	 * Test for null, if not null, then do normal processing.
	 * If null, return string containing what the caller wants to use
	 *  for substitution.
	 * @param input String to quote.
	 * @param nullReplacement Caller-provided string to return if input is null.
	 * @return input+quotes.
	 */
	public static String InQuotes(String input, String nullReplacement)
	{
		if (input == null)
		{
			return nullReplacement;	// Return string provided by caller
		}
		return InQuotes(input);
	}
	
	
	/**
	 * Return attribute String from provided Element.
	 * Return null if the name attribute is not found.
     * Checks properties for substitution if needed.
     * boolean argument "warn" is true if we want warnings upon parameter substitution (kCheckElement)
	 */
	static public String getAttribute(Element element,
									  String name,
									  Dictionary parameters,
									  boolean warn)
	{
		// Absent and empty attributes both give null, since DOM getAttribute returns "" for a
		// missing attribute. Trimming comes before substitution, so spaces from substituted values
		// stay, and the result can still be "".
		if (element == null)
		{
			return null;
		}
		
		String result = element.getAttribute(name);   
		if (result.length() == 0)   // Not present OR empty string is the same
		{
			return null;
		}
		result = result.trim();  //  Remove white space
		return substituteParameters(result, parameters, warn);	
	}
	
	
    /**
     * Get string equivalent form of integer yes/no value.
	 * Used for messages
     */
	public static String getYesNoString(int value)
	{
		StringBuffer buf = new StringBuffer();
		switch (value)
		{
			case kUnspecified:
				buf.append(kUnspecifiedString.toString());
				break;
			case kYes:
                buf.append(kYesString.toString());
                break;
			case kNo:
                buf.append(kNoString.toString());
				break;
			// Any other value, including kUndefined, prints as its number, e.g. "0".
			default:
				buf.append(Integer.toString(value));
				break;
		}
		return buf.toString();
	}
	
	
    /**
	 * Get integer equivalent of string "yes"/"no" value.
	 */
	public static int getBooleanAttribFromString(String value)
	{
		// Case is ignored but whitespace is not: "YES" gives kYes, while " yes" and "" give
		// kUnspecified.
		int retValue = kUnspecified;  // Initialize to default of unspecified
		if (value != null)
		{
			if (value.compareToIgnoreCase(kYesString) == 0)
			{
                retValue = kYes;
            }
			else if (value.compareToIgnoreCase(kNoString) == 0) 
			{
                retValue = kNo;
            }
		}
		return retValue;
	}

    
    /**
     * Return empty string if value is null.
     * Otherwise returns original string.
     * @param  value  String to perform test for null on.
     * @return value or empty string depending on whether or not value was null.
     */
    public static String isStr(String value)
	{
		String returnValue = value;  // Assume valid
		if (value == null)
		{
			returnValue = "";  // If null, return empty string value
		}
		return returnValue;
	}
    
    
    /**
     * Attempts to convert a string to an integer.
     */
    public static int getIntAttribFromString(String value)
    {
    	// Null or empty gives -1, the same as kUnspecified, so an explicit "-1" cannot be told
    	// apart. Non-numeric text throws NumberFormatException.
    	int returnValue = -1;
    	if ((value != null) && (value.length() != 0)) {
    		returnValue = Integer.parseInt(value);
    	}
    	return returnValue;
    }
    
    
    /**
     * Looks a parameter up from the innermost namespace outward. With namespace "a.b" and name
     * "x", the keys tried are "a.b.x", then "a.x", then "x". A null or empty name, or a null
     * dictionary, gives null. Values found must be Strings, or the cast fails.
     */
    public static String getValueInScope(Dictionary dict, String paramToSub) {
        if (paramToSub==null || paramToSub.length()==0 || dict==null) {
            return null;
        }
        int idx = 0;
        String val = null;
        
        // Namespace of the current scope, if any.
        String ns = (String) dict.get(kParameterNSKey);
         
        // A namespace that already ends in '.' does not get a second one, so "a.b" and "a.b."
        // search the same keys.
        StringBuffer scope = (ns == null) ? new StringBuffer() : new StringBuffer(ns);
        if (scope.length() != 0 && ns.charAt(ns.length() - 1) != kParameterNSDelimiter) {
            scope = scope.append(kParameterNSDelimiter);
        } 
        // Walk outward through enclosing namespaces until a value is found.
        do {
            val = (String) dict.get(scope + paramToSub);            
            idx = scope.lastIndexOf(kParameterNSDelimiterAsString);
            if (idx < 0) {
                // at global namespace
                break;
            }
            // Drop the trailing delimiter, then cut back to just after the previous one, so "a.b."
            // becomes "a." on this pass.
            scope.setLength(idx);
            idx = scope.lastIndexOf(kParameterNSDelimiterAsString);
            if (idx < 0) {
                // at global namespace
                break;
            }
            scope.setLength(idx + 1);
        } while (val == null);
        
        // The bare name is the global fallback. With no namespace it is looked up twice, with the
        // same result.
        val = (val == null) ? (String) dict.get(paramToSub) : val;
        
        return val;
    }
    
}

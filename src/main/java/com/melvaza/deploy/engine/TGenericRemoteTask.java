/*
 * Base for remote tasks: gives subclasses a prefixed log call, a logger setter, and a converter
 * that renders a Properties set as escaped XML node elements.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.util.Enumeration;
import java.util.Properties;

public abstract class TGenericRemoteTask  implements IRemoteTask  {
    
    static final long serialVersionUID = 1L;
    
	/**
	 * Transient, so it is left out when the task is serialized; a task rebuilt on the other side
	 * needs setLogger before log has a logger to use.
	 */
	transient private TLogger fLogger = null;
	
	
	public final void log(String message) {
		TLogUtil.logToLogger(fLogger, "RemoteTask:" + message);
		
	}
	
	public final void setLogger(TLogger logger){
	    fLogger = logger;
	}
	
	public final String getFreeFormXml( Properties props ) {
		if( props == null )
			return( null );

		StringBuffer strBuff = new StringBuffer();
		// Only keys stored directly in the table are visited, in unspecified order, and the result
		// has no enclosing root element; key a<b with value x&y gives <node
		// key="a&lt;b">x&amp;y</node>.
		Enumeration itr = props.keys();
		while( itr.hasMoreElements() ) {
			String key = (String)itr.nextElement();
			if( key == null )
				key = "NO_ID";
			String val = (String)props.get(key);
			if( val == null )
				val = "NO_VAL";
			String data = "<node key=\"" + escapeXml(key) + "\">" + escapeXml(val) + "</node>";
			strBuff.append(data);
		}
		
		return( strBuff.toString() );
	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character as
	 * is; s must not be null.
	 */
	private static String escapeXml( String s ) {
		StringBuffer out = new StringBuffer( s.length() );
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt(i);
			switch( c ) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return( out.toString() );
	}

}

package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TLogger;

import java.util.Enumeration;
import java.util.Properties;

public abstract class TGenericRemoteTask  implements IRemoteTask  {
    
    static final long serialVersionUID = 1L;
    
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
		Enumeration itr = props.keys();
		while( itr.hasMoreElements() ) {
			String key = (String)itr.nextElement();
			if( key == null )
				key = "NO_ID";
			String val = (String)props.get(key);
			if( val == null )
				val = "NO_VAL";
			String data = "<node key=\"" + key + "\">" + val + "</node>";
			strBuff.append(data);
		}
		
		return( strBuff.toString() );
	}

}

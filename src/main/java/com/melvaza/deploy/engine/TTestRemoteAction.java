/*
 * A minimal remote task that exercises both sides of a remote call: init only logs its inputs,
 * doTask records this JVM's system properties in props and sets ret to true, and postTask logs
 * props and returns ret, so postTask returns false unless doTask has set ret.
 */
package com.melvaza.deploy.engine;

import java.util.Properties;

public class TTestRemoteAction extends TGenericRemoteTask{
    
    /***
     * required for serialization
     */
    static final long serialVersionUID = 1L;
    public Properties props=null;
    public boolean ret = false;

    
    public void init(Properties srcProperties,String initProperties) {
        log("workign on source side");
        log("srcProperties: "+srcProperties);
        log("initProperties: "+initProperties);

    }
   
       
    public void doTask(Properties rcvProperties)
    {
        
        log("working hard on target");
        log("rcvProperties: "+rcvProperties);
        props = System.getProperties();
        ret = true;
       
    }

    public boolean postTask()  {
      log("i am back on your src side "+props);
      return ret;
    }
    /**
     * Returns a fixed message wrapped in a remoteTest element, regardless of whether any other
     * step ran.
     */
    public String displayMessage() {
        StringBuffer str = new StringBuffer();
        str.append("<remoteTest>");
        str.append("Your remote task invocation is working fine!");
        str.append("</remoteTest>");
        return str.toString();
    }

}

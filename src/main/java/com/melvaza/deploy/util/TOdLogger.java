package com.melvaza.deploy.util;

import com.melvaza.log.TLogWriter;
import com.melvaza.log.TLogger;

import java.io.Serializable;

/**
 * This class is used to write messages to the OpenDeploy client log. It extends
 * {@link TLogger}.
 */
public class TOdLogger extends TLogger implements Serializable {

   /**
    * Constructs a TOdLogger instance which will be used to
    * log client messages.
    */
   public TOdLogger() {
      // Both constructors only delegate to TLogger. This class adds no state or behaviour beyond
      // being Serializable.
      super();
   }


   /**
    * Constructs a TOdLogger instance using the given TLogWriter.
    */
   public TOdLogger(TLogWriter initWriter) {
      super(initWriter);
   }

}

package com.melvaza.listener100.event;

import java.util.EventListener;

/**
 * TListenerStatusListener is a public interface to
 * listen for status events. 
 */
public interface TListenerStatusListener extends EventListener {

	//  
	//	Public Interface
	//
	
    /** 
     * Implementation method to respond to a status event.
     */
    void handleEvent(TListenerStatusEvent anEvent);

}

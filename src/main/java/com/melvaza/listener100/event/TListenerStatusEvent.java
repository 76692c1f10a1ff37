package com.melvaza.listener100.event;

import java.util.EventObject;

/**
 * TListenerStatusEvent is responsible for 
 * holding events that occur during the
 * life cycle of a listener.  It contains event codes that are associated
 * with different states that a listener may go through.
 */
public class TListenerStatusEvent extends EventObject {

    /** 
     * Status Event Code number. 
     */
    public static int INITIALIZING = 0;

    /** 
     * Status Event Code number. 
     */
    public static int INIT_FAILED = 1;

    /** 
     * Status Event Code number. 
     */
    public static int BIND_FAILED = 2;

    /** 
     * Status Event Code number. 
     */
    public static int STARTED = 3;

    /** 
     * Status Event Code number. 
     */
    public static int STOPPED = 4;

    /** 
     * Status Event Code number. 
     */
    public static int CONNECT_FAILED = 5;

    /** 
     * Event code during event creation.
     */
    protected int fEventCode = INITIALIZING;

    /** 
     * Constructor for TListenerStatusEvent.
     * @param source The object that created the event.
     * @param eventCode The event code to be associated with the event.
     * @see TListenerStatusEvent
     */
    public TListenerStatusEvent(Object source, int eventCode) {
        super(source);
        // Any int is stored as given and nothing checks it against the codes above, so handlers
        // should tolerate values they do not know.
        fEventCode = eventCode;
    }

    /** 
     * Provides the accessor for getting the event code.
     * @return an integer referencing the status code set during the
     *      life cycle of the process using the listener.   Example,
     *      may state INITIALIZING 
     */
    public int getStatusCode() {
        // Compare the result with the code fields of this class, e.g. 3 for STARTED and 2 for
        // BIND_FAILED.
        return fEventCode;
    }

}

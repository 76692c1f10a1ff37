package com.melvaza.listener100.engine;

import com.melvaza.listener100.event.TListenerStatusListener;

/**
 * Interface that represents a listener component.
 *
 */
public interface TListener extends TWorkItem
{
    /**
     * Stops this listener.
     */
    void stop();

    /**
     * Tells this listener to begin listening.
     */
    void listen();

    /**
     * Adds a listenerstatus listener to this listener.
     */
    void addStatusListener(TListenerStatusListener listener);
}

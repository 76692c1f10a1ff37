package com.melvaza.listener100.engine;

import com.melvaza.listener100.management.TStatusable;

/**
 * Interface that represents a unit of work.
 *
 */
public interface TWorkItem extends Runnable, TStatusable
{
}

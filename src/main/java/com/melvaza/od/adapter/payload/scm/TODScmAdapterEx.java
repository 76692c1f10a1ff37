/*
 * Empty abstract subclass that inherits all of TODScmAdapter's setup unchanged.
 */
package com.melvaza.od.adapter.payload.scm;

public abstract class TODScmAdapterEx extends TODScmAdapter
{
}

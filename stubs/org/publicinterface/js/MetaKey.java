/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 * Describes a Key's fields for the SQL store; opaque to the callers.
 */
package org.publicinterface.js;

import java.io.Serializable;

public class MetaKey implements Serializable {

	private static final long serialVersionUID = 1L;
}

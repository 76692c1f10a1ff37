/*
 * Stand-in for the Flux job scheduler API (org.publicinterface.js, Sims
 * Computing), which cannot be had.
 * A job's key: the public fields of the wrapped object, by upper-cased
 * name, as a mutable map of String values (nulls allowed).
 */
package org.publicinterface.js;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Key implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap fAttributes;

	Key(Map attributes) {
		fAttributes = new HashMap(attributes);
	}

	public Map getAttributes() {
		return fAttributes;
	}

	public void setAttributes(Map attributes) {
		fAttributes = new HashMap(attributes);
	}

	public MetaKey getMetaKey() {
		return new MetaKey();
	}
}

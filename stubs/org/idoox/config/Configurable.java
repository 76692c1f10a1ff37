/*
 * Stand-in for the Systinet WASP web-service container (org.idoox.config),
 * which cannot be had. A runtime configuration; narrow() hands back the
 * configuration object of the asked class, created once.
 */
package org.idoox.config;

public class Configurable {

	private Object fConfig;

	public Object narrow(Class c) {
		if (!c.isInstance(fConfig)) {
			try {
				fConfig = c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new org.idoox.wasp.WaspInternalException("Cannot narrow to " + c.getName() + ": " + e);
			}
		}
		return fConfig;
	}
}

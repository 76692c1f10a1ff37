/*
 * Stand-in for the Systinet WASP web-service container (org.idoox.config),
 * which cannot be had.
 */
package org.idoox.config;

public class Configurator {

	public static Configurable newRuntimeConfigurable() {
		return new Configurable();
	}
}

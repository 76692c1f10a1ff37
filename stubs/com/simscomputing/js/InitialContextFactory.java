/*
 * Stand-in for the Flux scheduler's JNDI factory
 * (com.simscomputing.js.InitialContextFactory, Sims Computing), which cannot
 * be had. Each context holds one scheduler, answering both the lookup of
 * "Scheduler" and of "SchedulerSource".
 */
package com.simscomputing.js;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;

import org.publicinterface.js.SimpleScheduler;

public class InitialContextFactory implements javax.naming.spi.InitialContextFactory {

	public Context getInitialContext(final Hashtable environment) {
		final SimpleScheduler scheduler = new SimpleScheduler();
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
				String name = m.getName();
				if (name.equals("lookup")) {
					String what = String.valueOf(args[0]);
					if (what.equals("Scheduler") || what.equals("SchedulerSource"))
						return scheduler;
					throw new NameNotFoundException(what);
				}
				if (name.equals("close"))
					return null;
				if (name.equals("getEnvironment"))
					return environment;
				if (name.equals("toString"))
					return "Scheduler context";
				if (name.equals("hashCode"))
					return Integer.valueOf(System.identityHashCode(proxy));
				if (name.equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				throw new OperationNotSupportedException(name);
			}
		};
		return (Context) Proxy.newProxyInstance(InitialContextFactory.class.getClassLoader(), new Class[] { Context.class }, handler);
	}
}

/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * The event loop of the module daemon.
 */
package com.melvaza.dd100.dd;

public class TEventLoop {
}

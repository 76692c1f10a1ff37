/*
 * Stand-in for DataDeploy (com.melvaza.dd100.dd), a separate product that
 * cannot be had.
 * A deployment's destination.
 */
package com.melvaza.dd100.dd;

public class TEndpointCfg {
}

package com.melvaza.deploy.event.manifest;

/**
 * The <CODE>TSummary</CODE> is a reperesentation of a summary
 * segment in a manifest file.
 */
public class TSummary
{
}

package com.melvaza.log100;

/**
 * Utilities of the logger implementation in use (see LoggerFactory.getUtils()).
 */

public interface LoggerUtils
{
}

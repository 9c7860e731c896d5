/*
 * Marker interface with no methods, implemented by DefaultLogHandler.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.log.handler;

public interface LogHandler
{
}

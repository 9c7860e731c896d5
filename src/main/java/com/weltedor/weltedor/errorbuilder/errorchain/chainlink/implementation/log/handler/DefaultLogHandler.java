/*
 * Log handler with no behaviour of its own, since LogHandler declares no methods.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.log.handler;

public class DefaultLogHandler implements LogHandler
{
}

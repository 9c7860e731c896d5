/*
 * Contract for a chain step: successor linking, handling, and whether it ends the chain.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base;

public interface ChainLink
{
	void setNext(ChainLink chain);
	void handle();
	boolean isTerminal();
}

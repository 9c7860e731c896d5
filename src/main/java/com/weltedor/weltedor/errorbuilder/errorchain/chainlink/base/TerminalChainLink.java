/*
 * Base for links that end the chain: after process() runs, handle() returns without calling the
 * next link.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;

public abstract class TerminalChainLink extends BaseChainLink
{
	protected TerminalChainLink(ErrorChainContext chain)
	{
		super(chain);
	}



	@Override
	public final boolean isTerminal()
	{
		return true;
	}
}

/*
 * Base for links that never stop the chain, so handle() always forwards to the next link after
 * processing.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;

public abstract class PassThroughChainLink extends BaseChainLink
{
	protected PassThroughChainLink(ErrorChainContext chain)
	{
		super(chain);
	}



	@Override
	public final boolean isTerminal()
	{
		return false;
	}
}

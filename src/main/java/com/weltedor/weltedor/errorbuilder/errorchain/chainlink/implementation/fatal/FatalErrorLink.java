/*
 * Terminal link for full-screen errors: it hands the config's descriptor to the fatal reporter and
 * stops the chain. Other errors pass on to the next link.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.fatal;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base.TerminalChainLink;

public class FatalErrorLink extends TerminalChainLink
{
	public FatalErrorLink(ErrorChainContext chain)
	{
		super(chain);
	}



	@Override
	public void process()
	{
		this.chain.getFatalReporter().handle(this.chain.getConfig().getDescriptor());
	}

	@Override
	public boolean shouldProcess()
	{
		return this.chain.getConfig().isFullScreen();
	}
}

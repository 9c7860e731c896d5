package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.log;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base.PassThroughChainLink;

/**
 * Pass-through link that reports the descriptor in the background when the config asks for it.
 */
public class PersistLink extends PassThroughChainLink
{
	public PersistLink(ErrorChainContext chain)
	{
		super(chain);
	}



	@Override
	public void process()
	{
		this.chain.getFatalReporter()
			.handle(this.chain.getConfig().getDescriptor());
	}

	@Override
	public boolean shouldProcess()
	{
		return this.chain.getConfig().isBackgroundReport();
	}
}

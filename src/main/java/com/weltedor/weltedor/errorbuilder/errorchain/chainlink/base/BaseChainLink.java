/*
 * Runs one step of an error chain: handle() calls process() when shouldProcess() agrees and stops
 * there if the link is terminal; otherwise it forwards to the link set through setNext().
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;

public abstract class BaseChainLink implements ChainLink
{
	protected ErrorChainContext chain;
	protected ChainLink next;



	protected BaseChainLink(ErrorChainContext chain)
	{
		this.chain = chain;
	}



	@Override
	public void setNext(ChainLink next)
	{
		this.next = next;
	}

	@Override
	public void handle()
	{
		if (shouldProcess())
		{
			process();
			// a terminal link stops the chain once it has processed the error
			if (isTerminal())
			{
				return;
			}
		}

		// A null next marks the end of the chain, so the last link just returns.
		if (next != null)
		{
			next.handle();
		}
	}

	public abstract void process();

	public abstract boolean shouldProcess();
}

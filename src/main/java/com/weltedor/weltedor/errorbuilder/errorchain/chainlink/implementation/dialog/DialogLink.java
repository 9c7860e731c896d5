package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog;

import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.base.PassThroughChainLink;

/**
 * Pass-through link that hands the error to the dialog handler for display, so later links still run.
 */
public class DialogLink extends PassThroughChainLink
{
	public DialogLink(ErrorChainContext chain)
	{
		super(chain);
	}



	@Override
	public void process()
	{
		ErrorChainData data = new ErrorChainData(this.chain.getConfig());
		this.chain.getDialogHandler().handle(data);
	}

	@Override
	public boolean shouldProcess()
	{
		// A dialog is shown only when a context was given.
		return this.chain.getConfig().hasContext();
	}
}

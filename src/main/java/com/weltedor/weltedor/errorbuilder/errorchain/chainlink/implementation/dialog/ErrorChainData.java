/*
 * Snapshot of an ErrorDisplayConfig taken once, at construction: it stores the descriptor, retry
 * callback and context, and fixes three boolean flags from the config. Dialog handlers read it to
 * choose the title, message and buttons, and later changes to the config's flags do not reach it.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog;

import android.content.Context;

import com.weltedor.weltedor.errorbuilder.info.ErrorDisplayConfig;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;

public class ErrorChainData
{
    private boolean closable = false;
    private boolean callbackPresent = false;
    private boolean subscriptionOffered = false;

    private ErrorDescriptor descriptor;
    private TaskCallback callback;
    private Context context;



	public ErrorChainData(ErrorDisplayConfig config)
	{
	    this.descriptor = config.getDescriptor();
	    this.callback = config.getRetryCallback();
	    this.context = config.getContext();

		// Handlers test callbackPresent to decide whether to add a retry button, instead of
		// checking the callback themselves.
		if (this.callback != null)
		{
			this.callbackPresent = true;
		}

        // The flags default to false, so each one is true only when the config reports it.
        if (config.isCancelable())
        {
        	this.closable = true;
        }

        if (config.isSubscriptionOffered())
        {
        	this.subscriptionOffered = true;
        }
	}



	public boolean isClosable()
	{
		return this.closable;
	}

	public boolean isCallbackPresent()
	{
		return this.callbackPresent;
	}

	public ErrorDescriptor getDescriptor()
	{
		return this.descriptor;
	}

	public TaskCallback getCallback()
	{
		return this.callback;
	}

	public Context getContext()
	{
		return this.context;
	}

	public boolean isSubscriptionOffered()
	{
		return this.subscriptionOffered;
	}
}

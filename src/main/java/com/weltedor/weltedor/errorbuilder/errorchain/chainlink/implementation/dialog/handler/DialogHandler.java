/*
 * Strategy for presenting an error: a handler receives the prepared ErrorChainData and displays
 * it.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.handler;

import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.ErrorChainData;

public interface DialogHandler
{
	void handle(ErrorChainData data);
}

/*
 * Routes an ErrorDisplayState to an ErrorBuilder by the runtime type of its descriptor, always
 * passing the Context given at construction and, unless overridden, the state's cancelable flag.
 * Data error descriptors get a chain with a server message dialog handler and no retry callback.
 * Every other descriptor gets the default chain, a retry callback unless it is an ErrorMarker, and
 * a subscription offer for three descriptor types.
 */
package com.weltedor.weltedor.errorbuilder;

import android.content.Context;

import com.weltedor.weltedor.errorbuilder.info.ErrorDisplayState;
import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.handler.ServerMessageDialogHandler;
import com.weltedor.weltedor.errorbuilder.source.ErrorMarker;
import com.weltedor.weltedor.errorbuilder.source.data.DataErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1001Error;
import com.weltedor.weltedor.errorbuilder.source.api.code.ApiCode1002To1005Error;
import com.weltedor.weltedor.errorbuilder.source.api.code.SubscriptionOfferError;

public class ErrorDispatcher {
    private Context context;

    public ErrorDispatcher(Context context) {
        this.context = context;
    }


    private void dispatchChained(ErrorDisplayState info) {
        ErrorChainContext chain = new ErrorChainContext();
        // Data errors go through a chain whose dialog is the server message dialog.
        chain.setDialogHandler(new ServerMessageDialogHandler());

        // No retry callback or subscription offer is set here, so these stay at the builder
        // defaults.
        new ErrorBuilder(info.getDescriptor())
                .withContext(context)
                .withCancelable(info.isCancelable())
                .withChain(chain)
                .dispatch()
        ;
    }

    private void dispatchDefault(ErrorDisplayState info) {
        ErrorBuilder builder = new ErrorBuilder(info.getDescriptor());

        builder
                .withContext(context)
                .withCancelable(info.isCancelable());

        // ErrorMarker descriptors get no retry callback.
        if (!(info.getDescriptor() instanceof ErrorMarker)) {
            builder.withRetryCallback(info.getRetryCallback());
        }

        //  Offer the subscription for some errors
        if (
                info.getDescriptor() instanceof ApiCode1002To1005Error
                        ||  info.getDescriptor() instanceof SubscriptionOfferError
                        ||  info.getDescriptor() instanceof ApiCode1001Error
                ) {
            // These API error codes offer the subscription, while cancelable is forced to true
            // whatever the display state said.
            builder.withSubscriptionOffer();
            // This second withCancelable call overwrites the value taken from the display state
            // above, because the builder keeps only the latest value.
            builder.withCancelable(true);
        }

        builder.dispatch();
    }

    public void dispatch(ErrorDisplayState info) {
        // A data descriptor never reaches the default path, even if it is also an ErrorMarker or
        // one of the subscription types.
        if (info.getDescriptor() instanceof DataErrorDescriptor) {
            dispatchChained(info);
        } else {
            dispatchDefault(info);
        }
    }
}

/*
 * Builds an AlertDialog for subscription flows whose buttons depend on two flags: retryable adds a
 * Retry button and hasNext a Next button, with Cancel added when either is on and a lone OK when
 * neither is. Title and message go straight to the wrapped builder, while flags and listeners are
 * stored and only applied in build, so setters may be called in any order before it.
 */
package com.weltedor.weltedor.ui.options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weltedor.weltedor.R;

/**
 * Builder for AlertDialog instances.
 */
public class SubscriptionDialogBuilder {

    /**
     * Shared by every setter; build applies the buttons to it and creates the dialog.
     */
    private final AlertDialog.Builder builder;
    private boolean retryable = false;
    private boolean hasNext = false;
    private DialogInterface.OnClickListener retryListener;
    private DialogInterface.OnClickListener nextListener;
    private DialogInterface.OnCancelListener cancelListener;
    private Context context;

    /**
     * Each of these handlers cancels the dialog, which also runs the listener given to
     * setOnCancelListener.
     */
    private static void onCancelRetry(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void onCancelNext(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void onCancelRetryOnly(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void onCancelDefault(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public SubscriptionDialogBuilder(Context context){
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public Dialog build() {
        // Example: retryable true and hasNext false gives Retry as positive and Cancel as neutral;
        // with both true, Retry moves to the negative slot and Next takes the positive.
        if(!retryable && !hasNext) {
            // Even the plain OK button cancels, so closing with OK still reaches cancelListener.
            builder.setPositiveButton(android.R.string.ok, SubscriptionDialogBuilder::onCancelDefault);
        } else if(retryable && !hasNext) {
            // retryListener is null if never set, and the button then just closes the dialog.
            builder.setPositiveButton(R.string.retryButton, retryListener);
            builder.setNeutralButton(android.R.string.cancel, SubscriptionDialogBuilder::onCancelRetryOnly);
        } else if(!retryable && hasNext) {
            builder.setPositiveButton(R.string.nextButton, nextListener);
            builder.setNeutralButton(android.R.string.cancel, SubscriptionDialogBuilder::onCancelNext);
        } else if(retryable && hasNext) {
            builder.setNeutralButton(android.R.string.cancel, SubscriptionDialogBuilder::onCancelRetry);
            builder.setNegativeButton(R.string.retryButton, retryListener);
            builder.setPositiveButton(R.string.nextButton, nextListener);
        }
        // A null cancelListener means cancelling simply closes the dialog.
        builder.setOnCancelListener(cancelListener);
        return builder.create();
    }

    public SubscriptionDialogBuilder setTitleRes(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public SubscriptionDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public SubscriptionDialogBuilder setNextListener(DialogInterface.OnClickListener nextListener) {
        this.nextListener = nextListener;
        return this;
    }

    public SubscriptionDialogBuilder setTitle(String title){
        builder.setTitle(title);
        return this;
    }

    public SubscriptionDialogBuilder setRetryable(boolean retryable) {
        this.retryable = retryable;
        return this;
    }

    public SubscriptionDialogBuilder setMessageRes(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    public SubscriptionDialogBuilder setRetryListener(DialogInterface.OnClickListener retryListener) {
        this.retryListener = retryListener;
        return this;
    }

    public SubscriptionDialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public SubscriptionDialogBuilder setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        return this;
    }
}

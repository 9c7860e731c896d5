/*
 * Shows an error as a modal alert dialog on the Activity held in the data's context. handle()
 * returns without showing anything if there is no App instance, no Activity, or the Activity is
 * finishing. A context that is not an Activity is reported as fatal instead. showDialog() then
 * picks buttons from the data's flags: OK dismisses, retry runs the callback, and subscription
 * opens SubscriptionActivity.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import android.support.v7.app.AlertDialog;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.ErrorReporter;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.ErrorChainData;
import com.weltedor.weltedor.errorbuilder.source.NullErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;
import com.weltedor.weltedor.ui.options.SubscriptionActivity;

public class AlertDialogHandler implements DialogHandler
{
    @Override
    public void handle(ErrorChainData data)
    {
        App app = App.getInstance();
        if (app == null)
        {
            return;
        }

        Activity activity;
        try
        {
            // A non-Activity context throws ClassCastException here. A null context passes the
            // cast and is caught by the null check below.
            activity = (Activity)data.getContext();
            if (activity == null)
            {
            	return;
            }
            if (activity.isFinishing())
            {
				return;
            }
        }
        catch (ClassCastException | NullPointerException e)
        {
        	new ErrorReporter().reportFatal(new NullErrorDescriptor(e));
			return;
		}

		showDialog(data, activity);
    }

    private void showDialog(ErrorChainData data, Activity activity)
	{
		String title = data.getDescriptor().getTitle();
		String message = data.getDescriptor().getMessage();

		// generate the dialog
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		if (data.isClosable())
		{
			alertDialog.setButton(
					AlertDialog.BUTTON_NEGATIVE,
					App.getInstance().getResources().getString(R.string.okWithCapital),
					AlertDialogHandler::dismissDialog);
		}
		else
		{
			// Without the OK button, back-press cannot close the dialog either. Outside taps are
			// blocked below in every case.
			alertDialog.setCancelable(false);
		}

		if (data.isCallbackPresent())
		{
			alertDialog.setButton(
					AlertDialog.BUTTON_POSITIVE,
					App.getInstance().getResources().getString(R.string.retryButton),
					(dialog, which) -> AlertDialogHandler.invokeCallback(data, dialog, which));
		}

		// Retry and subscription both use BUTTON_POSITIVE, so when both flags are set the
		// subscription button replaces the retry button.
		if (data.isSubscriptionOffered())
		{
			alertDialog.setButton(
					AlertDialog.BUTTON_POSITIVE,
					App.getInstance().getResources().getString(R.string.alert_subscription_button),
					(dialog, which) -> AlertDialogHandler.startSubscription(activity, dialog, which));
		}

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
	}

	/**
	 * Opens the subscription screen from the dialog's own Activity; the button arguments are
	 * unused.
	 */
	private static void startSubscription(Activity activity, DialogInterface dialog, int which)
	{
		Intent intent = SubscriptionActivity.createIntent(activity);
		activity.startActivity(intent);
	}

	private static void dismissDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	private static void invokeCallback(ErrorChainData data, DialogInterface dialog, int which)
	{
		// Retry is signalled by calling onSuccess on the stored callback.
		TaskCallback callback = data.getCallback();

		if (callback != null)
		{
			callback.onSuccess();
		}
		else
		{
			dialog.dismiss();
		}
	}
}

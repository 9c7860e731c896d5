/*
 * Shows a server-sent notice as an alert dialog, shaped by the Notification payload of a
 * DataErrorDescriptor. showDialog() maps the notice's action code to three flags kept in instance
 * fields, along with the url. createDialog() builds and shows the dialog, and only then are its
 * buttons wired. If one of the notice's relevant packages is installed, the message is replaced
 * and a launch button is added; otherwise, when the layout is shown, optional URL and dismiss
 * buttons are revealed. Each handle() call overwrites the flags and url, and openUrl reads url
 * when clicked.
 */
package com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import android.support.v7.app.AlertDialog;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.errorbuilder.ErrorReporter;
import com.weltedor.weltedor.errorbuilder.errorchain.chainlink.implementation.dialog.ErrorChainData;
import com.weltedor.weltedor.errorbuilder.source.data.DataErrorDescriptor;
import com.weltedor.weltedor.errorbuilder.source.NullErrorDescriptor;
import com.weltedor.weltedor.helper.packages.PackageChecker;
import com.weltedor.weltedor.model.status.Notification;
import com.weltedor.weltedor.model.status.NotificationConfig;

import java.util.List;

public class ServerMessageDialogHandler implements DialogHandler
{
	private boolean cancelable;
	private boolean showLayout;
	private boolean showOkButton;
	private String url;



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
			// Only a non-Activity context is caught here. A null context passes the cast, and
			// showDialog then skips building the dialog.
			activity = (Activity)data.getContext();
		}
		catch (ClassCastException e)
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

		// The descriptor must be a DataErrorDescriptor carrying a Notification, or this cast
		// throws ClassCastException.
		Notification notification = ((DataErrorDescriptor)data.getDescriptor()).getPayload();
		int action = notification.getAction();
		String button = notification.getButton();
		String button2 = notification.getButton2();
		this.url = notification.getUrl();

		// the action code selects the dialog flags
		this.cancelable = action == 0 || action == 2;
		// Example: action 0 is cancelable only; 1 adds an OK button but cannot be cancelled; 2 is
		// cancelable with the layout; 3 has the layout but cannot be cancelled. Any other code
		// leaves all three flags false.
		this.showOkButton = action == 1;
		this.showLayout = action == 2 || action == 3;

		if (activity != null)
		{
			boolean isRelevantPackageInstalled = false;

			// A notice without a package list (the usual case) has no payload to read.
			List<NotificationConfig.AndroidConfig.RelevantPackage> relevantPackages = notification.hasPayload()
					? notification.getPayload().getAndroid().getRelevantPackages() : null;
			// relevantPackages is null without a payload, but hasPayload() short-circuits first,
			// so the checker never receives null here.
			if (notification.hasPayload() && PackageChecker.isAnyInstalled(activity, relevantPackages))
			{
				message = notification.getPayload().getAndroid().getRelevantPackageMessage();
				isRelevantPackageInstalled = true;
			}

			// The dialog is already showing when this returns, so the setup methods below change a
			// visible dialog.
			AlertDialog d = createDialog(activity, title, message);

			// An installed package replaces both layout buttons. Without the layout, urlButton2 is
			// not found and only the message change remains.
			if (isRelevantPackageInstalled)
			{
				setupPackagesButton(d, relevantPackages);
			}
			else
			{
				if (this.showLayout)
				{
					if (button != null)
					{
						setupUrlButton(activity, button, d);
					}

					if (button2 != null)
					{
						setupSecondaryButton(button2, d);
					}
				}
			}
		}
	}

	private AlertDialog createDialog(Activity activity, String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		if (this.showLayout)
		{
			// The layout supplies the views with ids view, urlButton, view2 and urlButton2 that
			// the setup methods look up.
			builder.setView(R.layout.notification_alert);
		}
		// Without the cancelable flag neither back-press nor touch-outside closes the dialog.
		if (!this.cancelable)
		{
			builder.setCancelable(false);
		}

		AlertDialog d = builder.create();
		// Only action 1 gets this OK button, and its handler only dismisses.
		if (this.showOkButton)
		{
			d.setButton(
					AlertDialog.BUTTON_NEGATIVE,
					App.getInstance().getResources().getString(R.string.okWithCapital),
					ServerMessageDialogHandler::dismissOnOk);
		}
		if (!this.cancelable)
		{
			d.setCanceledOnTouchOutside(false);
		}

		d.show();
		return d;
	}

	private static void dismissOnOk(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}


	private void setupSecondaryButton(String button2, final AlertDialog d)
	{
		View view2 = d.findViewById(R.id.view2);
		final Button button = d.findViewById(R.id.urlButton2);
		if (button != null)
		{
			button.setVisibility(View.VISIBLE);
			button.setText(button2);
			// The secondary button only closes the dialog; the clicked View is ignored.
			button.setOnClickListener(v -> ServerMessageDialogHandler.dismissDialog(d, v));
		}
		if (view2 != null)
		{
			view2.setVisibility(View.VISIBLE);
		}
	}

	private static void dismissDialog(AlertDialog d, View v)
	{
		d.dismiss();
	}


	private void setupPackagesButton(final AlertDialog d,
		final List<NotificationConfig.AndroidConfig.RelevantPackage> relevantPackages)
	{
		final Button button = d.findViewById(R.id.urlButton2);
		if (button != null)
		{
			button.setVisibility(View.VISIBLE);
			// This reuses the urlButton2 slot that the secondary button otherwise takes.
			button.setText(R.string.run_netwa);
			button.setOnClickListener(v -> ServerMessageDialogHandler.launchPackages(d, relevantPackages, v));
		}
	}

	private static void launchPackages(AlertDialog d,
	   List<NotificationConfig.AndroidConfig.RelevantPackage> relevantPackages, View v)
	{
		// Launching goes through PackageChecker, with the dialog's context and the same list that
		// matched earlier.
		PackageChecker.launchFirstInstalled(d.getContext(), relevantPackages);
	}


	private void setupUrlButton(Activity activity, String button, final AlertDialog d)
	{
		View view = d.findViewById(R.id.view);
		final Button urlButton = d.findViewById(R.id.urlButton);
		if (urlButton != null)
		{
			urlButton.setVisibility(View.VISIBLE);
			urlButton.setText(button);
			urlButton.setOnClickListener(v -> openUrl(activity, v));
		}
		if (view != null)
		{
			view.setVisibility(View.VISIBLE);
		}
	}

	private void openUrl(Activity activity, View v)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// url is read at click time, so it holds the value from the latest showDialog() call on
		// this instance.
		intent.setData(Uri.parse(this.url));
		activity.startActivity(intent);
	}
}

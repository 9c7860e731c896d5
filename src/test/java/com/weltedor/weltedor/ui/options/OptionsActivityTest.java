/*
 * Covers the options screen started against the test backend: its two links, the back button, the
 * connection check before opening subscriptions, and the about dialog. click() taps a view and
 * returns the next activity the screen started, or null when none was started, so each tap is
 * paired with the intent it produced. Losing the network is simulated by clearing the
 * ConnectivityManager's active network and later restoring the saved one.
 */
package com.weltedor.weltedor.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private OptionsActivity_ activity;

    @Before
    public void openOptions() {
        TestBackend.start();
        activity = Robolectric.buildActivity(OptionsActivity_.class).setup().get();
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the intent, so each started activity is seen only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheAppsPagesAndBackCloses() {
        Intent social = click(R.id.socialNetworkBtn);
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        // Both links are built as the api_url string plus a path, "social" here and "support"
        // below.
        assertEquals(activity.getString(R.string.api_url) + "social", social.getDataString());
        Intent support = click(R.id.techSupportBtn);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(activity.getString(R.string.api_url) + "support", support.getDataString());

        click(R.id.backButton);
        // Back finishes the activity instead of starting another one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineSubscriptionsShowTheConnectionErrorWhoseRetryOpensThemOnline() {
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the real network can be put back before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // With no network, the subscriptions button starts nothing and shows an error dialog
        // instead.
        assertEquals(null, click(R.id.subscriptionBtn));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.checkYourConnection),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.retryButton),
                ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // With the network restored, Retry is expected to pass the connection check and open
        // SubscriptionActivity_.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.idle(100);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity_.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheSessionTextAndCopiesIt() {
        click(R.id.aboutBtn);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text is expected to equal describe() from CachedSessionInfo exactly,
        // including the app version and subscription state.
        String text = CachedSessionInfo.getInstance(activity).describe();
        assertTrue(text.contains("version: 1.1.2") && text.contains("subscription: No subscription"));
        assertEquals(text, ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        // The negative button copies the text to the clipboard and closes the dialog.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.idle(50);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!about.isShowing());

        click(R.id.aboutBtn);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button also closes the dialog.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.idle(50);
        assertTrue(!again.isShowing());
    }

}

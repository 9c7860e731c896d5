/*
 * Options screen offering subscription, social network and support links, an about dialog and the
 * license screen. The fields are filled and the click handlers wired by OptionsActivity_, which
 * also calls setupToolbar and setupDefaults after its layout is set; this class holds the actions
 * themselves. Forward and back navigation use mirrored slide animations, and turning to landscape
 * switches prompts off.
 */
package com.weltedor.weltedor.ui.options;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.asyncui.AsyncActivity;
import com.weltedor.weltedor.helper.ActionBarConfigurator;
import com.weltedor.weltedor.helper.SessionInfo;
import com.weltedor.weltedor.helper.cache.ObjectList;
import com.weltedor.weltedor.model.DefaultResponseHandler;
import com.weltedor.weltedor.model.NetworkUtils;
import com.weltedor.weltedor.model.RunnableTask;
import com.weltedor.weltedor.data.network.exception.EmptyMessageException;
import com.weltedor.weltedor.model.request.device.DeviceCall;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.data.urls.SupportInfoProvider;
import com.weltedor.weltedor.ui.common.loading.LoadingScreenManager;
import com.weltedor.weltedor.ui.prompt.manager.PromptManager;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigator;

@SuppressLint("Registered")
public class OptionsActivity extends AsyncActivity {
    /**
     * These views and helpers are assigned by OptionsActivity_, not by this class.
     */
    Toolbar toolbar;
    ImageView backButton;

    SupportInfoProvider urlProvider;
    ActionBarConfigurator toolbarController;
    SessionInfo sessionInfo;
    LoadingScreenManager loadingScreenManager;
    RequestParams requestParams;
    DeviceCall deviceCall;
    ObjectList objectCache;
    PromptManager promptManager;
    ProfileListNavigator profileListNavigator;

    static {
        // Runs once when the class loads, enabling vector drawables from resources in the support
        // library.
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Needs toolbar and toolbarController set, so it runs only after the views are found.
     */
    protected void setupToolbar() {
        toolbarController.setToolbar(toolbar).configure();
    }

    protected void setupDefaults() {
        profileListNavigator.mode = 1;
    }

    void goBack() {
        onBackPressed();
    }

    /**
     * Without a network the handler gets EmptyMessageException and nothing opens; the retry action
     * calls this method again, which repeats the check.
     */
    void openSubscription() {
        DefaultResponseHandler responseHandler = new DefaultResponseHandler(this);
        responseHandler.setRetryAction(new RunnableTask(this::openSubscription));

        if (!NetworkUtils.isNetworkAvailable(this)) {
            responseHandler.handleThrowable(new EmptyMessageException());
            return;
        }

        Intent goToSubscription = new Intent(getApplicationContext(), SubscriptionActivity_.class);
        startActivity(goToSubscription);
        // Slides in from the right; onBackPressed uses the reverse pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    void openSocialNetwork() {
        // Opens the URL in whatever app handles ACTION_VIEW for it.
        String socialNetworkUrl = urlProvider.getSocialNetworksUrl();
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(socialNetworkUrl));
        startActivity(webIntent);
    }

    void openTechSupport() {
        String helpdeskUrl = urlProvider.getSupportUrl();
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(helpdeskUrl));
        startActivity(webIntent);
    }

    /**
     * Shows the session description in a dialog with a centered custom title, an OK button that
     * dismisses it and a Copy button that puts the text on the clipboard.
     */
    void showAboutDialog() {
        String aboutDialogMessage = sessionInfo.describe();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        AlertDialog aboutDialog = dialogBuilder.create();
        TextView title = new TextView(this, null);
        title.setText(R.string.aboutAppTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, 20, 0, 20);
        aboutDialog.setCustomTitle(title);
        aboutDialog.setMessage(aboutDialogMessage);
        aboutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.okWithCapital),
                OptionsActivity::dismissDialog);
        aboutDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.copyButton),
                (dialog, which) -> copyToClipboard(aboutDialogMessage, dialog, which));
        // Taps outside the dialog are ignored; this does not turn off other ways of cancelling.
        aboutDialog.setCanceledOnTouchOutside(false);
        aboutDialog.show();

        // The message view is looked up only after show(), once the dialog's content exists; if it
        // is absent the text keeps its default gravity.
        TextView messageText = aboutDialog.findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }
    }

    @SuppressWarnings("unused")
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Copies the about text under the label "userInfo"; nothing is copied when the clipboard
     * service is unavailable.
     */
    private void copyToClipboard(String text, DialogInterface dialog, int which) {
        ClipboardManager clipboard;
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("userInfo", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    void openAgreement() {
        profileListNavigator.showLicenseScreen(this, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape switches prompts off; nothing in this class switches them back on.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            promptManager.setPromptsEnabled(false);
        }
    }

}

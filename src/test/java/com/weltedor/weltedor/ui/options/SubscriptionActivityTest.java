/*
 * Exercises the subscription screen against the replacement BackendServer and a fake BillingClient
 * whose static state is reset before each test. Setup opens the screen at a fixed 360x640 dp size
 * and waits until the list shows four items and the loading fragment is gone. The tests tap items
 * or buttons, play Google's sign-in result by hand with answerSignIn, wait for AlertDialogs by
 * title, and read the server's recorded requests by path to check what was sent. Each flow is
 * followed in order, and every step waits for the dialog or started activity of the step before.
 */
package com.weltedor.weltedor.ui.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.billing.client.api.BillingClient;
import com.weltedor.weltedor.billing.client.api.Purchase;
import com.weltedor.weltedor.billing.errors.AuthCanceledError;
import com.weltedor.weltedor.billing.errors.AuthError;
import com.weltedor.weltedor.billing.errors.ConsumeError;
import com.weltedor.weltedor.billing.errors.ProductError;
import com.weltedor.weltedor.billing.errors.PurchaseUpdateError;
import com.weltedor.weltedor.billing.errors.RestoreError;
import com.weltedor.weltedor.billing.errors.SetupError;
import com.weltedor.weltedor.billing.errors.SubmitError;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SubscriptionActivityTest {

    /**
     * The refusal the replacement server gives for both buying and restoring; the dialogs are
     * expected to show it word for word.
     */
    private static final String REFUSAL = "Subscriptions cannot be bought or restored on this server.";

    private final BackendServer server = TestBackend.start();
    private Application app;
    private ActivityController<SubscriptionActivity_> screen;
    private SubscriptionActivity_ activity;

    @Before
    public void openTheScreen() {
        app = RuntimeEnvironment.getApplication();
        // BillingClient keeps purchases and forced failures in static state, so they are cleared
        // here before each screen opens.
        BillingClient.reset();
        screen = Robolectric.buildActivity(SubscriptionActivity_.class, SubscriptionActivity.createIntent(app));
        activity = screen.setup().get();
        RecyclerView list = activity.findViewById(R.id.subscriptionsList);
        // Four children means all four items are shown, and the loading fragment must also be gone
        // before a test starts tapping.
        Await.until(() -> list.getChildCount() == 4 && !loading());
    }

    private boolean loading() {
        // The loading screen is a fragment in loadingPlaceholder, so its presence is the loading
        // state.
        return activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder) != null;
    }

    private List<Button> items() {
        RecyclerView list = activity.findViewById(R.id.subscriptionsList);
        List<Button> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is expected to be a Button; any other row view would throw
            // ClassCastException here.
            items.add((Button) list.getChildAt(i));
        }
        return items;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // null when the dialog lacks that view, for example an AlertDialog with no title.
        return view == null ? null : view.getText().toString();
    }

    /** The showing AlertDialog with this title, once there is one. */
    private AlertDialog awaitDialog(String title) {
        // An array so the lambda can store its result. Every shown dialog is scanned, and the last
        // one that is still showing with a matching title wins.
        AlertDialog[] found = new AlertDialog[1];
        Await.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && title.equals(text(dialog, android.support.v7.appcompat.R.id.alertTitle))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The dialog's visible button texts: negative, neutral, positive. */
    private static String buttons(AlertDialog dialog) {
        StringBuilder out = new StringBuilder();
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_POSITIVE}) {
            Button button = dialog.getButton(which);
            if (button.getVisibility() == View.VISIBLE) {
                // Visible texts joined by "|", skipping hidden buttons; a negative Cancel and a
                // positive Continue give "Cancel|Continue".
                out.append(out.length() == 0 ? "" : "|").append(button.getText());
            }
        }
        return out.toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The idle lets the click's posted work run before the caller looks for the next dialog.
        Await.idle(50);
    }

    /**
     * Plays Google's part: the sign-in screen the app started answers with a signed-in account, in
     * the extra Google's SignInHubActivity answers with (the account made by the library's own
     * reader of its JSON form).
     */
    private void answerSignIn() throws Exception {
        // Sign-in is started for a result. The test waits for it, checks that it targets
        // SignInHubActivity, and answers with RESULT_OK itself.
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // expirationTime is one hour ahead, in seconds. tokenId is the value the server later
        // receives as jwt.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"id-token-1\","
                + "\"email\":\"buyer@example.com\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
    }

    private int requests(String path) {
        return server.requests(path).size();
    }

    private String lastRestoredPurchases() {
        List<java.util.Map<String, String>> restores = server.requests("restoreAndroidPayment");
        // The purchases field of the newest restore request; this throws if no restore was sent.
        return restores.get(restores.size() - 1).get("purchases");
    }

    @Test
    public void showsTheServersStateItemsAndHelp() {
        assertTrue(requests("user") > 0);
        // The products request is expected to carry the server's lastUserId as its userId.
        assertEquals(server.lastUserId() + "", server.requests("androidProducts").get(0).get("userId"));
        TextView status = activity.findViewById(R.id.subscriptionStatus);
        assertEquals(app.getString(R.string.subscription_none), status.getText().toString());
        // The no-subscription status is shown in the color 0xC62828.
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), status.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.subscriptionTitle).getVisibility());
        List<String> names = new ArrayList<>();
        for (Button item : items()) {
            names.add(item.getText().toString());
        }
        assertEquals("[1 month, 1 year, 1 month by card, Other ways to pay]", names.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.restoreSubscriptionBtn).getVisibility());

        Await.idle(600);
        activity.findViewById(R.id.helpIcon).performClick();
        Await.idle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Subscription", text(help, R.id.promptTitle));
        assertEquals("A subscription shows the online statistics of every profile you follow.",
                text(help, R.id.promptText));

        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        // Takes the finished screen through the rest of its lifecycle, so destroying it is checked
        // to run without error.
        screen.pause().stop().destroy();
    }

    @Test
    public void buyingShowsTheServersWarningThenStopsAtItsRefusal() throws Exception {
        // Queues a paid purchase for the next store flow; the test later checks that nothing was
        // bought, because the refusal comes first.
        BillingClient.payNextPurchaseFlow(new Purchase("weltedor_month", "tok-paid"));
        // 1 month (Google Play), then 1 month by card (external)
        for (int item : new int[]{0, 2}) {
            // The purchaseAccess count before this round, so the request this round adds can be
            // found at index checks.
            int checks = requests("purchaseAccess");
            Await.idle(600);
            items().get(item).performClick();
            AlertDialog warning = awaitDialog("Before you buy");
            assertEquals("The subscription renews by itself until you cancel it in the store.",
                    text(warning, android.R.id.message));
            assertEquals("Cancel|Continue", buttons(warning));
            press(warning, DialogInterface.BUTTON_POSITIVE);
            answerSignIn();
            AlertDialog refused = awaitDialog(app.getString(R.string.billing_error_purchase_denied_header));
            assertEquals(REFUSAL, text(refused, android.R.id.message));
            assertEquals(app.getString(android.R.string.ok), buttons(refused));
            assertEquals(checks + 1, requests("purchaseAccess"));
            // The server receives the sign-in's token id as its jwt.
            assertEquals("id-token-1", server.requests("purchaseAccess").get(checks).get("jwt"));
            press(refused, DialogInterface.BUTTON_POSITIVE);
            // Each round waits for loading to end before the next tap.
            Await.until(() -> !loading());
        }
        // the refusal comes before the store's purchase flow and the payment page
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        // Neither the purchase endpoint nor the card payment endpoint was called.
        assertEquals(0, requests("purchase") + requests("paymentAndroid"));

        Await.idle(600);
        // Other ways to pay: a plain link
        items().get(3).performClick();
        press(awaitDialog("Before you buy"), DialogInterface.BUTTON_POSITIVE);
        Intent link;
        // Skips any other started activities until the VIEW link appears.
        do {
            link = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(link.getAction()));
        assertEquals("http://127.0.0.1:8090/support", link.getDataString());
    }

    @Test
    public void restoreSendsTheStorePurchasesToTheServerAndShowsItsAnswer() throws Exception {
        // One owned year purchase in the fake store, which restore is expected to send to the
        // server.
        BillingClient.givePurchase(new Purchase("weltedor_year", "tok-restore"));
        int restores = requests("restoreAndroidPayment");
        activity.findViewById(R.id.restoreSubscriptionBtn).performClick();
        answerSignIn();
        AlertDialog answer = awaitDialog(app.getString(R.string.billing_error_restore_header));
        assertEquals(REFUSAL, text(answer, android.R.id.message));
        assertEquals(app.getString(android.R.string.cancel) + "|" + app.getString(R.string.retryButton),
                buttons(answer));
        assertTrue(requests("restoreAndroidPayment") > restores);
        // Purchases are sent as JSON objects holding productId and purchaseToken.
        assertTrue(lastRestoredPurchases().contains("{\"productId\":\"weltedor_year\",\"purchaseToken\":\"tok-restore\"}"));
        // The refusal leaves the store purchase in place.
        assertEquals(1, BillingClient.ownedPurchases().size());
    }

    @Test
    public void theErrorDialogSkipsTheStoreWithNextRetriesAndCancels() throws Exception {
        BillingClient.givePurchase(new Purchase("weltedor_year", "tok-h"));
        // the query and its one automatic retry
        BillingClient.failHistoryQueries(2, 2);
        activity.findViewById(R.id.restoreSubscriptionBtn).performClick();
        answerSignIn();
        AlertDialog storeError = awaitDialog(app.getString(R.string.billing_code_service_unavailable_header));
        assertEquals(app.getString(R.string.billing_code_service_unavailable_message),
                text(storeError, android.R.id.message));
        // In buttons() order (negative, neutral, positive): Retry, Cancel and Next.
        assertEquals(app.getString(R.string.retryButton) + "|" + app.getString(android.R.string.cancel)
                + "|" + app.getString(R.string.nextButton), buttons(storeError));

        // Next: the store is not asked this time
        press(storeError, DialogInterface.BUTTON_POSITIVE);
        answerSignIn();
        AlertDialog refused = awaitDialog(app.getString(R.string.billing_error_restore_header));
        // Next skips the store, so the restore after sign-in sends an empty list "[]".
        assertEquals("[]", lastRestoredPurchases());

        // Retry: the store is asked again
        press(refused, DialogInterface.BUTTON_POSITIVE);
        answerSignIn();
        // Retry asks the store again, so the purchase token reaches the server this time.
        Await.until(() -> lastRestoredPurchases().contains("tok-h"));
        AlertDialog again = awaitDialog(app.getString(R.string.billing_error_restore_header));
        // A new dialog object, not the earlier one shown again.
        assertTrue(again != refused);
        int sent = requests("restoreAndroidPayment");

        // Cancel ends the flow
        assertTrue(loading());
        press(again, DialogInterface.BUTTON_NEUTRAL);
        Await.until(() -> !loading());
        // Cancel sends no further restore request and starts no new sign-in.
        assertEquals(sent, requests("restoreAndroidPayment"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void theDeveloperMenuForcesTheFailuresItsCountsSay() throws Exception {
        // The developer menu button is expected to be shown on this screen.
        View devButton = activity.findViewById(R.id.openDevScreenBtn);
        assertTrue(devButton.isShown());
        devButton.performClick();
        Await.idle(50);
        Dialog menu = null;
        // The menu is found among the fragments by type; its Dialog is the platform AlertDialog,
        // not the support one.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeveloperMenuDialogFragment) {
                menu = ((DialogFragment) fragment).getDialog();
            }
        }
        // Forces failures for auth, submission, restore and consume; the auth count is set to 2
        // and the other counts are left as they are.
        for (int id : new int[]{R.id.switchFailAuth, R.id.switchFailSubmission, R.id.switchFailRestore,
                R.id.switchFailConsume}) {
            ((Switch) menu.findViewById(id)).setChecked(true);
        }
        ((EditText) menu.findViewById(R.id.timesFailAuth)).setText("2");
        ((android.app.AlertDialog) menu).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.idle(50);

        int restores = requests("restoreAndroidPayment");
        activity.findViewById(R.id.restoreSubscriptionBtn).performClick();
        // Both forced auth failures show their dialog before any sign-in screen is started, and
        // Retry moves on to the next attempt.
        for (int i = 0; i < 2; i++) {
            AlertDialog signInFailed = awaitDialog(app.getString(R.string.billing_error_auth_header));
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            press(signInFailed, DialogInterface.BUTTON_POSITIVE);
        }
        answerSignIn();
        // the forced restore failure does not reach the server
        press(awaitDialog(app.getString(R.string.billing_error_connection_header)), DialogInterface.BUTTON_POSITIVE);
        // The forced restore failure showed the connection error without sending a request to the
        // server.
        assertEquals(restores, requests("restoreAndroidPayment"));
        answerSignIn();
        awaitDialog(app.getString(R.string.billing_error_restore_header));
        // After that retry, the restore does reach the server.
        assertTrue(requests("restoreAndroidPayment") > restores);

        // submit and consume fail once, without the server or the store
        SubmitError submit = (SubmitError) activity.billingManager.submitPurchaseFor("id", "tok", "sku")
                .test().errors().get(0);
        // The forced submit failure is not marked as a server error.
        assertFalse(submit.isServerError());
        ConsumeError consume = (ConsumeError) activity.billingManager.consumeToken("sku", "tok")
                .test().errors().get(0);
        // The forced consume failure carries code 5, the same code the table below maps to the
        // developer-error texts.
        assertEquals(5, consume.getCode());
        // No payment request reached the server.
        assertEquals(0, requests("paymentAndroid"));
    }

    @Test
    public void eachBillingErrorGetsItsTitleMessageAndRetryRule() {
        String ok = app.getString(android.R.string.ok);
        String retry = app.getString(android.R.string.cancel) + "|" + app.getString(R.string.retryButton);
        // Each row holds an error, its expected title resource, its message and its visible
        // buttons; ok is a lone OK button, and retry is Cancel and Retry. For example,
        // SetupError(3) gets the client-initialization title with Cancel|Retry, while
        // SubmitError("Refused.", "Header") shows "Refused." under the submit header resource
        // rather than "Header".
        Object[][] cases = {
                {new AuthCanceledError(null), R.string.billing_error_auth_canceled_header,
                        app.getString(R.string.billing_error_auth_canceled_message), ok},
                {new SetupError(3), R.string.billing_error_billing_client_initialization_header,
                        app.getString(R.string.billing_error_billing_client_initialization_message), retry},
                {new AuthError(null), R.string.billing_error_auth_header,
                        app.getString(R.string.billing_error_auth_message), retry},
                {new PurchaseUpdateError(1), R.string.billing_code_user_canceled_header,
                        app.getString(R.string.billing_code_user_canceled_message), ok},
                {new ConsumeError(5), R.string.billing_code_developer_error_header,
                        app.getString(R.string.billing_code_developer_error_message), retry},
                {new SubmitError(), R.string.billing_error_connection_header,
                        app.getString(R.string.billing_error_connection_message), retry},
                {new SubmitError("Refused.", "Header"), R.string.billing_error_submit_header, "Refused.", retry},
                {new RestoreError(), R.string.billing_error_connection_header,
                        app.getString(R.string.billing_error_connection_message), retry},
                {new ProductError("No page.", "Header"), R.string.billing_error_purchase_header, "No page.", retry},
        };
        for (Object[] c : cases) {
            activity.handleError((Throwable) c[0]);
            AlertDialog dialog = awaitDialog(app.getString((Integer) c[1]));
            // The error's class name is the assertion message, so a failure names its case.
            assertEquals(c[0].getClass().getSimpleName(), c[2], text(dialog, android.R.id.message));
            assertEquals(c[0].getClass().getSimpleName(), c[3], buttons(dialog));
            // Dismissed so that a later case with the same title, such as RestoreError after
            // SubmitError, cannot match this dialog.
            dialog.dismiss();
        }
    }
}

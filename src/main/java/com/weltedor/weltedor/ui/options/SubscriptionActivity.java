/*
 * Android screen that shows the user's subscription expiry status and a list of purchasable
 * subscription items, and runs purchase and restore flows for them. On resume, loadData fetches
 * user data if needed and then the purchase info, which fills the priority-sorted item list, wires
 * the help icon and pre-purchase warning, and updates the status text and restore button. Tapping
 * an item dispatches on its payment method: open a URL, run an in-app billing flow, or fetch a URL
 * string and open it. Each flow is an RxJava Single passed through observeWithErrors, which shows
 * an error dialog and resubscribes the whole chain when retrySubject emits. purchaseInProgress
 * stops onResume from reloading mid-flow, and pendingDisposables lets cancelling the error dialog
 * abort the running flow.
 */
package com.weltedor.weltedor.ui.options;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import org.reactivestreams.Publisher;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.async.asyncui.AsyncActivity;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.billing.BillingManager;
import com.weltedor.weltedor.billing.PurchaseHistoryPrefs;
import com.weltedor.weltedor.billing.PurchaseRef;
import com.weltedor.weltedor.billing.client.api.Purchase;
import com.weltedor.weltedor.billing.errors.AuthCanceledError;
import com.weltedor.weltedor.billing.errors.AuthError;
import com.weltedor.weltedor.billing.errors.PurchaseDeniedError;
import com.weltedor.weltedor.billing.errors.PurchaseError;
import com.weltedor.weltedor.billing.errors.PurchaseHistoryError;
import com.weltedor.weltedor.billing.errors.RestoreError;
import com.weltedor.weltedor.billing.errors.RetryableError;
import com.weltedor.weltedor.billing.errors.SetupError;
import com.weltedor.weltedor.billing.errors.SubmitError;
import com.weltedor.weltedor.model.request.DataFetcher;
import com.weltedor.weltedor.model.request.purchase.PurchaseCallFour;
import com.weltedor.weltedor.model.request.purchase.PurchaseCallTwo;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.model.user.LicenseInfo;
import com.weltedor.weltedor.data.model.license.LicenseResponse;
import com.weltedor.weltedor.data.model.purchase.PurchaseInfoResponse;
import com.weltedor.weltedor.data.model.purchase.PurchaseInformation;
import com.weltedor.weltedor.data.model.purchase.PurchaseItem;
import com.weltedor.weltedor.model.user.UserResponse;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.response.billing.BillingError;
import com.weltedor.weltedor.helper.ActionBarConfigurator;
import com.weltedor.weltedor.helper.SessionInfo;
import com.weltedor.weltedor.ui.common.DebouncedClickListener;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;
import com.weltedor.weltedor.ui.common.loading.LoadingHost;
import com.weltedor.weltedor.ui.common.loading.LoadingScreenManager;
import com.weltedor.weltedor.ui.options.status.SingletonBase;
import com.weltedor.weltedor.ui.options.status.SubscriptionStatus;
import com.weltedor.weltedor.ui.options.subscriptions.Subscription;
import com.weltedor.weltedor.ui.options.subscriptions.SubscriptionAdapter;
import com.weltedor.weltedor.ui.prompt.manager.PromptManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@SuppressLint("Registered")
public class SubscriptionActivity extends AsyncActivity
        implements LoadingHost, DeveloperMenuDialogFragment.DeveloperMenuListener {

    /**
     * None of these view fields is assigned in this class; they must be set before setupToolbar,
     * setupList or refreshStatus run.
     */
    Toolbar toolbar;
    ImageView backButton;
    TextView statusText;
    TextView titleText;
    TextView untilText;
    RecyclerView itemList;
    Button restoreButton;

    /**
     * Time in milliseconds of the last accepted item click; starting at 0 means the first click
     * always passes the 500 ms check in showWarningThenBuy.
     */
    long lastClickTime = 0;

    ActionBarConfigurator toolbarController;
    SingletonBase subscriptionManager;

    /**
     * Holds login state and the license expiry timestamp; refreshStatus declares a local with the
     * same name and reaches this field through this.
     */
    SessionInfo subscriptionStatus;
    PurchaseCallTwo subscriptionLoader;
    PurchaseCallFour restoreService;
    DataFetcher subscriptionsSource;
    PromptManager promptManager;
    RequestParams requestParams;
    LoadingScreenManager loadingState;

    BillingManager billingManager;

    GoogleAccountManager accountManager;

    /**
     * Set by onNewIntent and cleared by the next successful loadSubscriptionState, which then
     * shows the bought dialog.
     */
    private boolean purchasePending;
    /**
     * Copied from isIgnoreGooglePlayQuery on each load and passed to billingManager.setDisabled
     * before a restore.
     */
    private boolean subscribed;
    /**
     * True from the first success step of a flow until its doFinally runs; while true, onResume
     * skips loadData.
     */
    private boolean purchaseInProgress = false;
    private SubscriptionAdapter adapter;
    /**
     * Null until the developer menu submits a state; it is passed back when the menu is reopened.
     */
    private SubscriptionDeveloperMenuState developerMenuState = null;

    /**
     * Disposed in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the subscription of each running flow; clear() disposes them, which dismissDialog uses
     * to abort a flow waiting on a retry.
     */
    private CompositeDisposable pendingDisposables = new CompositeDisposable();

    /**
     * Called from onDestroy; the disconnect subscription is added to disposables.
     */
    void disconnectBilling() {
        disposables.add(billingManager.disconnect()
                .subscribe());
    }

    /**
     * Queues the prompt keyed WHY_SUBSCRIPTION to show after 500 ms.
     */
    protected void setupHelp() {
        promptManager.showPromptsDelayed(500, new String[]{"WHY_SUBSCRIPTION"});
    }

    /**
     * Emits when the user taps Retry or Next in the error dialog; bindErrorStream pairs each error
     * with one emission, and since a PublishSubject keeps no history, signals sent before an error
     * is waiting are not replayed to it.
     */
    private PublishSubject<Object> retrySubject = PublishSubject.create();

    /**
     * This and the small methods down to holdPending are method-reference targets for the three
     * flow chains; their Object or Disposable parameters only satisfy the Consumer and Function
     * shapes.
     */
    private void clearRestoreFlag() throws Exception {
        purchaseInProgress = false;
    }

    private void markRestoreInProgress(Object o) throws Exception {
        purchaseInProgress = true;
    }

    private void resetBillingAfterExternalPurchase() throws Exception {
        billingManager.reset();
    }

    private SingleSource<GoogleSignInAccount> signInAccount(Object o) throws Exception {
        return accountManager.signIn();
    }

    private SingleSource<GoogleSignInAccount> verifyAccount(GoogleSignInAccount account) throws Exception {
        return billingManager.verifyAccount(account);
    }

    private SingleSource<String> fetchPurchaseToken(String sku, GoogleSignInAccount account) throws Exception {
        return billingManager.fetchProductPurchaseToken(account, sku);
    }

    private void showPlaceholderOnStart(Object o) throws Exception {
        showLoadingPlaceholder();
    }

    private void holdPendingPurchase(Disposable disposable) throws Exception {
        pendingDisposables.add(disposable);
    }

    private void clearPurchaseFlag() throws Exception {
        purchaseInProgress = false;
    }

    private void clearExternalPurchaseFlag() throws Exception {
        purchaseInProgress = false;
    }

    private void markPurchaseFlowStarted(Object o) throws Exception {
        purchaseInProgress = true;
    }

    private void markGooglePurchaseInProgress(Object o) throws Exception {
        purchaseInProgress = true;
    }

    private SingleSource<GoogleSignInAccount> signInLater(Object o) throws Exception {
        return accountManager.signIn();
    }

    private SingleSource<GoogleSignInAccount> checkAccount(GoogleSignInAccount account) throws Exception {
        return billingManager.verifyAccount(account);
    }

    private SingleSource<GoogleSignInAccount> signInAgain(Object o) throws Exception {
        return accountManager.signIn();
    }

    private void resetBillingAfterGooglePurchase() throws Exception {
        billingManager.reset();
    }

    private void resetBillingAfterRestore() throws Exception {
        billingManager.reset();
    }

    private void showPlaceholderForGooglePurchase(Disposable disposable) throws Exception {
        showLoadingPlaceholder();
    }

    private void holdPending(Disposable disposable) throws Exception {
        pendingDisposables.add(disposable);
    }

    /**
     * Submits the account's ID token, the purchase token and the sku, then consumes that purchase
     * token; the chain emits the submit response, not the consume result.
     */
    private SingleSource<LicenseResponse> checkProductAccess(GoogleSignInAccount account, String sku, Purchase purchase) throws Exception {
        return billingManager.submitPurchaseFor(account.getIdToken(), purchase.getPurchaseToken(), sku)
                .flatMap((Function<LicenseResponse, SingleSource<LicenseResponse>>) rsp -> consumeAndAccess(sku, purchase, rsp));
    }

    /**
     * Consumes every restored purchase, resubscribing once on failure, then re-emits rsp; a second
     * consume failure fails the chain.
     */
    private SingleSource<LicenseResponse> consumeAndAccessAll(List<Purchase> purchases, LicenseResponse rsp) throws Exception {
        return billingManager.consumeAllPurchases(purchases)
                .retry(1)
                .andThen(Single.just(rsp));
    }

    /**
     * retry(1) allows one resubscribe, so one consume failure is absorbed and two reach
     * observeWithErrors.
     */
    private SingleSource<LicenseResponse> consumeAndAccess(String sku, Purchase purchase, LicenseResponse rsp) throws Exception {
        return billingManager.consumeToken(sku, purchase.getPurchaseToken()).retry(1)
                .flatMap((Function<PurchaseRef, SingleSource<LicenseResponse>>) ref -> purchaseAndReturn(rsp, ref));
    }

    /**
     * Drops the PurchaseRef so the chain keeps yielding the license response after consuming.
     */
    private static SingleSource<LicenseResponse> purchaseAndReturn(LicenseResponse rsp, PurchaseRef ref) throws Exception {
        return Single.just(rsp);
    }

    /**
     * Sends the account and local purchases to the restore call with one retry, then consumes them
     * all.
     */
    private SingleSource<LicenseResponse> restoreForAccount(GoogleSignInAccount account, List<Purchase> purchases) throws Exception {
        return billingManager.restoreAccountPurchases(account, purchases)
                .retry(1)
                .flatMap((Function<LicenseResponse, SingleSource<LicenseResponse>>) rsp -> consumeAndAccessAll(purchases, rsp));
    }

    /**
     * doOnError shows the dialog for each failure; retryWhen then resubscribes to everything above
     * the compose call, including sign-in, once bindErrorStream emits.
     */
    private <T> SingleSource<T> observeWithErrors(Single<T> source) {
        return source.doOnError((Consumer<Throwable>) this::handleError)
                .retryWhen(this::bindErrorStream);
    }

    // Each error waits for a retry signal from the error dialog before resubscribing
    private Publisher bindErrorStream(Flowable errors) throws Exception {
        // zipWith pairs the nth error with the nth retry signal, and LATEST keeps only the newest
        // pending signal; any emitted item, whatever its value, makes retryWhen resubscribe.
        return errors.zipWith(retrySubject.toFlowable(BackpressureStrategy.LATEST), (BiFunction<Throwable, Object, Throwable>)
                (e, retry) -> passThroughError(e, retry));
    }

    /**
     * The returned value only serves as the resubscribe trigger.
     */
    private static Throwable passThroughError(Throwable e, Object retry) throws Exception {
        return e;
    }

    /**
     * Reads the purchases known to billing, with one retry, and hands them to restoreForAccount.
     */
    private SingleSource<LicenseResponse> loadAccountPurchases(GoogleSignInAccount account) throws Exception {
        return billingManager.getPurchases()
                .retry(1)
                .flatMap((Function<List<Purchase>, SingleSource<LicenseResponse>>) purchases -> restoreForAccount(account, purchases));
    }

    /**
     * Type 0 makes applyLicense show the restored dialog.
     */
    private void onLicenseRestored(LicenseResponse rsp) throws Exception {
        applyLicense(rsp.getLicense(), 0);
    }

    /**
     * Type 1 makes applyLicense show the bought dialog.
     */
    private void onLicenseBought(LicenseResponse rsp) throws Exception {
        applyLicense(rsp.getLicense(), 1);
    }

    @Override
    public TaskCallback getCallback() {
        // Success reruns loadUserData, which also reloads subscription state; failure does
        // nothing.
        return new TaskCallback() {
            @Override
            public void onSuccess() {
                loadUserData();
            }

            @Override
            public void onFailure() {

            }
        };
    }

    protected void setupToolbar() {
        toolbarController.setToolbar(toolbar).configure();
    }


    @Override
    public void onStateSubmitted(SubscriptionDeveloperMenuState state) {
        // Kept so showDeveloperMenu can reopen the menu with the same choices.
        developerMenuState = state;
        // Forwards each failure switch with its count, so auth, submit, restore and consume can be
        // made to fail a set number of times.
        accountManager.setDebugFailures(state.isFailAuth(), state.getTimesFailAuth());
        billingManager.setSubmitFailure(state.isFailSubmission(), state.getTimesFailSubmit());
        billingManager.setRestoreFailure(state.isFailRestore(), state.getTimesFailRestore());
        billingManager.setConsumeFailure(state.isFailConsume(), state.getTimesFailConsume());
    }

    /**
     * Logs the error and shows a dialog whose title, message and retry option depend on the error
     * type; types not matched below get only the listeners.
     */
    void handleError(Throwable e) {
        Timber.tag("Billing // onError").e(e);
        final SubscriptionDialogBuilder dialogBuilder = new SubscriptionDialogBuilder(this);
        dialogBuilder
                .setNextListener(this::skipAndDismiss)
                .setRetryListener(this::retryAndDismiss)
                .setOnCancelListener(this::dismissDialog);


        // The instanceof checks run in order and the first match wins, so a type that extends a
        // later one must stay above it.
        if (e instanceof AuthCanceledError) {
            dialogBuilder.setTitleRes(R.string.billing_error_auth_canceled_header)
                    .setMessageRes(R.string.billing_error_auth_canceled_message)
                    .setRetryable(false);
        } else if (e instanceof SetupError) {
            dialogBuilder.setTitleRes(R.string.billing_error_billing_client_initialization_header)
                    .setMessageRes(R.string.billing_error_billing_client_initialization_message)
                    .setRetryable(true);
        } else if (e instanceof AuthError) {
            dialogBuilder.setTitleRes(R.string.billing_error_auth_header)
                    .setMessageRes(R.string.billing_error_auth_message)
                    .setRetryable(true);
        } else if (e instanceof PurchaseHistoryError) {
            // Also offers Next, which skipAndDismiss handles by skipping the next query before
            // retrying.
            PurchaseHistoryError error = (PurchaseHistoryError) e;
            dialogBuilder.setTitle(error.getTitle(this))
                    .setMessage(error.getDescription(this))
                    .setRetryable(true).setHasNext(true);

        } else if (e instanceof RetryableError) {
            RetryableError error = (RetryableError) e;
            // Code 1 turns retry off; any other code, say 2, leaves it on.
            int errorCode = error.getCode();
            dialogBuilder.setTitle(error.getTitle(this))
                    .setMessage(error.getDescription(this))
                    .setRetryable(errorCode != 1);

        } else if (e instanceof SubmitError) {
            SubmitError submitError = (SubmitError) e;
            // Server errors show the server's message; other failures show the generic connection
            // text.
            if (submitError.isServerError()) {
                dialogBuilder.setTitleRes(submitError.getTitleRes())
                        .setMessage(submitError.getMessage());
            } else {
                dialogBuilder.setTitleRes(R.string.billing_error_connection_header)
                        .setMessageRes(R.string.billing_error_connection_message);
            }
            dialogBuilder.setRetryable(true);

        } else if (e instanceof RestoreError) {
            RestoreError restoreError = (RestoreError) e;
            // Same split as SubmitError: server message or generic connection text.
            if (restoreError.isServerError()) {
                dialogBuilder.setTitleRes(restoreError.getTitleRes())
                        .setMessage(restoreError.getMessage());
            } else {
                dialogBuilder.setTitleRes(R.string.billing_error_connection_header)
                        .setMessageRes(R.string.billing_error_connection_message);
            }
            dialogBuilder.setRetryable(true);

        } else if (e instanceof PurchaseError) {
            PurchaseError purchaseError = (PurchaseError) e;
            dialogBuilder.setTitleRes(purchaseError.getTitleRes())
                    .setMessage(purchaseError.getMessage());
            dialogBuilder.setRetryable(true);

        } else if (e instanceof PurchaseDeniedError) {
            PurchaseDeniedError error = (PurchaseDeniedError) e;
            dialogBuilder.setTitleRes(error.getTitleRes())
                    .setMessage(error.getMessage());
            dialogBuilder.setRetryable(false);
        }
        dialogBuilder.build().show();
    }

    /**
     * The skip flag is set before the retry signal so the resubscribed chain already sees it.
     */
    private void skipAndDismiss(DialogInterface dialog, int which) {
        billingManager.setSkipNextQuery(true);
        retrySubject.onNext(new Object());
        dialog.dismiss();
    }

    private void dismissDialog(DialogInterface dialog) {
        // Cancelling disposes the running flow, which stops it waiting for a retry and runs its
        // doFinally cleanup.
        pendingDisposables.clear();
    }

    /**
     * Resubscribes the waiting flow from its start.
     */
    private void retryAndDismiss(DialogInterface dialog, int which) {
        retrySubject.onNext(new Object());
        dialog.dismiss();
    }

    @Override
    public void onLoadingDismissed() {

    }

    protected void setupSpinner() {

    }

    protected void showDeveloperPurchases() {

    }

    void handleBillingResult(BillingError error, int rspCode) {
    }

    protected void setupList() {
        // A new adapter is created here; loadItems later sets its click listener and loadItemList
        // its data.
        adapter = new SubscriptionAdapter();
        itemList.setAdapter(adapter);
        itemList.setLayoutManager(new LinearLayoutManager(this));
    }

    protected void refreshStatus() {
        // Rebuilds the display state from the stored expiry timestamp each call, then applies one
        // color to all three text views.
        SubscriptionStatus subscriptionStatus = new SubscriptionStatus(this.subscriptionStatus.getTimestamp());
        statusText.setText(subscriptionStatus.getText());
        int color = subscriptionStatus.getColor();
        untilText.setTextColor(color);
        titleText.setTextColor(color);
        statusText.setTextColor(color);
        // The title is hidden while expired and shown again once the status is active.
        if (subscriptionStatus.isExpired()) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    protected void loadData() {
        // A logged-out session loads user data first, which in turn loads subscription state;
        // otherwise status refreshes from the stored timestamp while state reloads.
        if (!subscriptionStatus.isLoggedIn()) {
            loadUserData();
        } else {
            loadSubscriptionState();
            refreshStatus();
        }
    }

    private void loadUserData() {
        // The placeholder is shown here; the success path does not hide it directly, since
        // loadSubscriptionState shows it again and hides it when done.
        showLoadingPlaceholder();
        subscriptionsSource.setCallback(new ResultCallback<UserResponse>(this) {
            @Override
            protected void onFailure(ErrorInfo err) {

            }

            @Override
            protected void onSuccess(UserResponse userResponse) {
                // Session data is updated before refreshStatus so the status reads the new
                // timestamp.
                subscriptionStatus.update(userResponse);
                refreshStatus();
                loadSubscriptionState();
            }
        }.setLoadingProvider(this));
        taskQueue.enqueue(new CallTask(subscriptionsSource));
    }

    protected void loadSubscriptionState() {
        // Failure hides the placeholder; success hides it after every view update.
        showLoadingPlaceholder();
        subscriptionLoader.setCallback(new ResultCallback<PurchaseInfoResponse>(this) {
            @Override
            protected void onFailure(ErrorInfo err) {
                hideLoadingPlaceholder();
            }

            @Override
            protected void onSuccess(PurchaseInfoResponse rsp) {
                loadItemList(rsp);
                showWarningAndHelper(rsp);
                showStatus(rsp);
                updateRestoreButton(rsp);

                // Saved for the next restore, where it is passed to setDisabled.
                subscribed = rsp.isIgnoreGooglePlayQuery();
                if (purchasePending) {
                    purchasePending = false;
                    // Expiry is in seconds and the dialog needs milliseconds, e.g. 86400 becomes
                    // 86400000; the 1000L literal makes the product a long.
                    showPurchaseDialog(1, rsp.getLicense().getExpires() * 1000L);
                }

                hideLoadingPlaceholder();
            }
        });
        taskQueue.enqueue(new CallTask(subscriptionLoader, requestParams));
    }

    protected void restorePurchases() {
        startRestore();
    }

    private void startRestore() {
        // Restores the purchases already made on the signed-in account
        billingManager.setDisabled(subscribed);
        // doOnSubscribe at the bottom runs first on subscribe and parks the subscription in
        // pendingDisposables; the doFinally actions run after the result handler or on dispose, so
        // sign-out, billing reset, placeholder hide and flag clear happen on success, error and
        // cancel.
        addDisposable(Single.just(new Object())
                .doOnSuccess(this::showPlaceholderOnStart)
                .doOnSuccess(this::markRestoreInProgress)
                .flatMap((Function<Object, SingleSource<GoogleSignInAccount>>) this::signInAccount)
                .flatMap((Function<GoogleSignInAccount, SingleSource<LicenseResponse>>) this::loadAccountPurchases)
                .compose((SingleTransformer<LicenseResponse, LicenseResponse>) this::observeWithErrors)
                .doFinally(this::signOut)
                .doFinally(this::resetBillingAfterRestore)
                .doFinally(this::hideLoadingPlaceholder)
                .doFinally(this::clearRestoreFlag)
                .doOnSubscribe((Consumer<Disposable>) this::holdPending)
                .subscribe(this::onLicenseRestored, this::handleError));
    }

    private void startGooglePurchaseFlow(String sku) {
        // Signs in, verifies the account, finds the purchase for the sku, submits and consumes it,
        // then shows the bought dialog; unlike restore, the placeholder appears at subscribe time.
        addDisposable(Single.just(new Object())
                .doOnSubscribe((Consumer<Disposable>) this::showPlaceholderForGooglePurchase)
                .doOnSuccess(this::markGooglePurchaseInProgress)
                .flatMap((Function<Object, SingleSource<GoogleSignInAccount>>) this::signInAgain)
                .flatMap((Function<GoogleSignInAccount, SingleSource<GoogleSignInAccount>>) this::verifyAccount)
                .flatMap((Function<GoogleSignInAccount, SingleSource<LicenseResponse>>) account -> findAndCheckPurchase(sku, account))
                .compose((SingleTransformer<LicenseResponse, LicenseResponse>) this::observeWithErrors)
                .doFinally(this::signOut)
                .doFinally(this::resetBillingAfterGooglePurchase)
                .doFinally(this::hideLoadingPlaceholder)
                .doFinally(this::clearPurchaseFlag)
                .doOnSubscribe((Consumer<Disposable>) this::holdPendingPurchase)
                .subscribe(this::onLicenseBought, this::handleError));
    }

    private void showPlaceholderForExternalPurchase(Disposable disposable) throws Exception {
        showLoadingPlaceholder();
    }

    private void startPurchaseFlow(String sku) {
        // Signs in and verifies like the in-app flow, but asks billing for a string for the sku
        // and opens it through openUrl; the flag clears on completion, so onResume reloads when
        // the user returns.
        addDisposable(Single.just(new Object())
                .doOnSubscribe((Consumer<Disposable>) this::showPlaceholderForExternalPurchase)
                .doOnSuccess(this::markPurchaseFlowStarted)
                .flatMap((Function<Object, SingleSource<GoogleSignInAccount>>) this::signInLater)
                .flatMap((Function<GoogleSignInAccount, SingleSource<GoogleSignInAccount>>) this::checkAccount)
                .flatMap((Function<GoogleSignInAccount, SingleSource<String>>) account -> fetchPurchaseToken(sku, account))
                .compose((SingleTransformer<String, String>) this::observeWithErrors)
                .doFinally(this::signOut)
                .doFinally(this::resetBillingAfterExternalPurchase)
                .doFinally(this::hideLoadingPlaceholder)
                .doFinally(this::clearExternalPurchaseFlag)
                .doOnSubscribe((Consumer<Disposable>) this::holdPendingExternalPurchase)
                .subscribe(this::openUrl, this::handleError));
    }

    private SingleSource<LicenseResponse> findAndCheckPurchase(String sku, GoogleSignInAccount account) throws Exception {
        // The found purchase supplies the token that checkProductAccess submits and consumes.
        return billingManager.findPurchase(sku)
                .flatMap((Function<Purchase, SingleSource<LicenseResponse>>) purchase -> checkProductAccess(account, sku, purchase));
    }

    private void holdPendingExternalPurchase(Disposable disposable) throws Exception {
        pendingDisposables.add(disposable);
    }

    private void openUrl(String url) {
        // ACTION_VIEW lets the system pick an app that handles the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // type 0 means restored, any other value means bought
    void applyLicense(LicenseInfo license, int type) {
        // Stores the new expiry and refreshes status before the dialog, converting seconds to
        // milliseconds for it.
        subscriptionStatus.setTimestamp(license.getExpires());
        refreshStatus();
        showPurchaseDialog(type, license.getExpires() * 1000L);
    }

    private void showPurchaseDialog(int type, long licenseExpires) {
        // Day, month and two-digit year separated by dots, in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(licenseExpires);
        String formattedDate = df.format(date);

        // Type 0 picks the restored strings; any other value picks the bought strings.
        String title = getString(type == 0 ? R.string.subscription_restored_title : R.string.subscription_bought_title);
        String message = type == 0 ?
                getString(R.string.subscription_restored_message, formattedDate) :
                getString(R.string.subscription_bought_message, formattedDate);

        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, SubscriptionActivity::dismissOnly).create().show();
    }

    /**
     * OK handler that only closes the dialog.
     */
    private static void dismissOnly(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    private void updateRestoreButton(PurchaseInfoResponse purchaseInfoResponse) {
        // The server response decides whether restore is offered.
        restoreButton.setVisibility(purchaseInfoResponse.isRestoreButton() ? View.VISIBLE : View.GONE);
    }

    private void loadItemList(PurchaseInfoResponse listResponse) {
        // Maps each item and sorts ascending by priority, e.g. priorities 3, 1, 2 become 1, 2, 3;
        // fromIterable emits on the calling thread, so blockingGet returns at once, and no items
        // give an empty list.
        List<Subscription> subscriptions = Observable.fromIterable(listResponse.getItems())
                .map(SubscriptionActivity::toSubscription)
                .toSortedList(SubscriptionActivity::compareByPriority)
                .blockingGet();
        adapter.setSubscriptions(subscriptions);
    }

    private static Subscription toSubscription(PurchaseItem item) throws Exception {
        return new Subscription.SubscriptionBuilder()
                .setPaymentMethod(item.getPaymentMethod())
                .setName(item.getName())
                .setTarget(item.getTarget())
                .setPriority(item.getPriority())
                .build();
    }

    /**
     * Integer.compare avoids the overflow that subtracting priorities could cause.
     */
    private static int compareByPriority(Subscription o1, Subscription o2) {
        int priority1 = o1.getPriority();
        int priority2 = o2.getPriority();
        return Integer.compare(priority1, priority2);
    }

    /**
     * Binds the help icon and the purchase warning from the subscription info.
     *
     * @param data subscription info object
     */
    private void showWarningAndHelper(PurchaseInfoResponse data) {
        // Both entries are read by key from the response's information data.
        PurchaseInformation warning = data.getInformation().get("warningBeforePurchase");

        PurchaseInformation helper = data.getInformation().get("helper");
        bindHelpIcon(helper);

        loadItems(warning);
    }

    private void loadItems(final PurchaseInformation warning) {
        // Replaces the click listener on each load, so clicks use the latest warning.
        adapter.setClickListener(subscription -> showWarningThenBuy(warning, subscription));
    }

    private void bindHelpIcon(PurchaseInformation information) {
        // Clicks within 500 ms of the last are dropped; the prompt uses the helper's title and
        // message.
        findViewById(R.id.helpIcon).setOnClickListener(new DebouncedClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                promptManager.showPrompt(true, true, 0, information.getTitle(), information.getMessage());
            }
        });
    }

    private void showWarningThenBuy(PurchaseInformation warning, Subscription subscription) {
        // E.g. clicks at 1000 and 1300 ms: the second is dropped and lastClickTime stays 1000, so
        // a click at 1600 passes.
        if (System.currentTimeMillis() - lastClickTime < 500) return; // preventing rapid click
        lastClickTime = System.currentTimeMillis();

        // Warns when enabled, unless it is limited to first purchases and PurchaseHistoryPrefs
        // says this is not one.
        if (warning.isEnabled() && (!warning.isFirstPurchaseOnly() || PurchaseHistoryPrefs.isFirstPurchase(this))) {
            AlertDialogFactory.create(this, warning, (dialog1, i) -> handleWarningConfirm(subscription, dialog1, i)).show();
        } else {
            handleItemClick(subscription);
        }
    }

    private void handleItemClick(Subscription subscription) {
        // Method 2 opens the target as a URL, 0 runs the in-app flow and 1 the external flow with
        // the target as sku; other values do nothing.
        switch (subscription.getPaymentMethod()) {
            case 2:
                openUrl(subscription.getTarget());
                break;
            case 0:
                startGooglePurchaseFlow(subscription.getTarget());
                break;
            case 1:
                startPurchaseFlow(subscription.getTarget());
                break;
        }
    }

    /**
     * Confirming the warning continues to the normal item dispatch.
     */
    private void handleWarningConfirm(Subscription subscription, DialogInterface dialog, int which) {
        handleItemClick(subscription);
    }

    private void showStatus(PurchaseInfoResponse data) {
        // Stores the response's expiry before refreshing.
        subscriptionStatus.setTimestamp(data.getLicense().getExpires());
        refreshStatus();
    }

    void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after the base call finishes the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Prompts are turned off in landscape; nothing here turns them back on in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            promptManager.setPromptsEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prompts are disabled before billing disconnects and disposables are disposed.
        promptManager.setPromptsEnabled(false);
        disconnectBilling();
        disposables.dispose();
    }

    public static Intent createIntent(Context context) {
        // Targets SubscriptionActivity_, not this class.
        return new Intent(context, SubscriptionActivity_.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.tag("PayPal intent").d("New Intent");
        // Makes the next successful subscription load show the bought dialog.
        purchasePending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipping the reload keeps a running flow from being disturbed when the screen returns
        // from sign-in or billing screens.
        if (!purchaseInProgress)
            loadData();
    }

    void showDeveloperMenu() {
        // Showing a fragment after state is saved throws IllegalStateException, so the menu is
        // skipped then.
        if (!getSupportFragmentManager().isStateSaved()) {
            DeveloperMenuDialogFragment dialog = DeveloperMenuDialogFragment.newInstance(developerMenuState);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private void signOut() {
        // Sign-out runs in the background and its result is ignored.
        addDisposable(accountManager.signOut().subscribe());
    }

    public void showLoadingPlaceholder() {
        // Shows the placeholder in the loadingPlaceholder view inside the root view.
        loadingState.show(R.id.loadingPlaceholder, R.id.subscriptionRootView);
    }

    public void hideLoadingPlaceholder() {
        loadingState.dismiss();
    }

}

/*
 * Wraps a billing client and several backend purchase calls in RxJava types so callers can
 * connect, list, launch, consume, submit and restore purchases. Client callbacks become Singles
 * through emitters. Backend calls are queued on asyncRunner, with their parameters written into
 * the shared sessionStore before each enqueue. Purchase updates from the client flow into a
 * one-item ReplaySubject, and a set of seen notifications keeps each update from being handed out
 * twice. Several results are cached in fields until reset(), and per-call counters can force a set
 * number of failures before the real call runs.
 */
package com.weltedor.weltedor.billing;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.weltedor.weltedor.presenter.ErrorInfo;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.data.network.BaseApiClient;
import com.weltedor.weltedor.model.response.BaseResponse;
import com.weltedor.weltedor.model.status.ApiError;
import com.weltedor.weltedor.data.model.license.LicenseResponse;
import com.weltedor.weltedor.data.model.redirect.RedirectInfo;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.request.purchase.PurchaseCallThree;
import com.weltedor.weltedor.model.request.purchase.PurchaseCallOne;
import com.weltedor.weltedor.model.request.purchase.PurchaseCallFour;
import com.weltedor.weltedor.model.request.purchase.PurchaseCallFive;
import com.weltedor.weltedor.async.TaskQueue;
import com.weltedor.weltedor.async.task.CallTask;
import com.weltedor.weltedor.billing.client.api.BillingClient;
import com.weltedor.weltedor.billing.client.api.BillingClientStateListener;
import com.weltedor.weltedor.billing.client.api.BillingFlowParams;
import com.weltedor.weltedor.billing.client.api.ConsumeResponseListener;
import com.weltedor.weltedor.billing.client.api.Purchase;
import com.weltedor.weltedor.billing.client.api.PurchaseHistoryCallback;
import com.weltedor.weltedor.billing.client.api.PurchasesUpdatedListener;
import com.weltedor.weltedor.billing.errors.ConsumeError;
import com.weltedor.weltedor.billing.errors.ProductError;
import com.weltedor.weltedor.billing.errors.PurchaseDeniedError;
import com.weltedor.weltedor.billing.errors.PurchaseError;
import com.weltedor.weltedor.billing.errors.PurchaseHistoryError;
import com.weltedor.weltedor.billing.errors.PurchaseUpdateError;
import com.weltedor.weltedor.billing.errors.RestoreError;
import com.weltedor.weltedor.billing.errors.SetupError;
import com.weltedor.weltedor.billing.errors.SubmitError;
import com.weltedor.weltedor.errorbuilder.mapper.ErrorMapper;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Notification;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.subjects.ReplaySubject;
import timber.log.Timber;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Built by initClient(); connectedClient() hands it out only while connected is true or after
     * a successful setup callback.
     */
    private BillingClient billingClient;

    /**
     * When set, the next getPurchases() call returns an empty list without querying and clears the
     * flag.
     */
    private boolean skipNextQuery;
    /**
     * When true, getPurchases() returns an empty list and consumeAllPurchases() completes at once.
     */
    private boolean billingDisabled = false;
    /**
     * An enabled flag with a positive counter makes its call fail and decrements the counter,
     * until the counter reaches zero; e.g. setSubmitFailure(true, 2) fails two submitPurchaseFor
     * calls and lets the third through.
     */
    private boolean submitFailureEnabled = false;
    private boolean restoreFailureEnabled = false;
    private boolean consumeFailureEnabled = false;
    private boolean signInFailureEnabled = false;
    private boolean denialEnabled = false;
    /**
     * Remaining forced failures; the sign-in and denial counters are decremented before the error
     * text is built, so that text shows the count still left.
     */
    private int submitFailuresLeft = 0;
    private int restoreFailuresLeft = 0;
    private int consumeFailuresLeft = 0;
    private int signInFailuresLeft = 0;
    private int denialsLeft = 0;

    /**
     * True after the setup callback reports code 0; cleared by the disconnect callback and by
     * endConnection(), after which connectedClient() starts a new connection.
     */
    private boolean connected = false;
    /**
     * Holds only the latest purchase update, wrapped in a Notification so that an error code can
     * be passed on without terminating the subject; a late subscriber still gets that latest
     * update replayed.
     */
    private ReplaySubject<Notification<List<Purchase>>> purchaseUpdates =
            ReplaySubject.createWithSize(1);
    /**
     * Notifications already emitted by observePurchaseUpdates(); the set compares notifications by
     * value, so a later update whose list equals an earlier one is also treated as seen.
     */
    private Set<Notification<List<Purchase>>> consumedUpdates = new HashSet<>();

    /**
     * Filled on success by findPurchase, getPurchases, submitPurchaseFor and
     * restoreAccountPurchases; while non-null, each of these returns the cached value without
     * touching client or backend, and only reset() clears them.
     */
    private Purchase cachedPurchase = null;
    private List<Purchase> cachedPurchases = null;
    private LicenseResponse cachedSubmission = null;
    private LicenseResponse cachedRestore = null;
    /**
     * Null means the backend access check has not passed yet; it is only ever set to true, so a
     * failure leaves it null and the next verifyAccount() asks again.
     */
    private Boolean accountAccepted = null;

    /**
     * These package-private collaborators are left null by this class;
     * ContextBillingManager.init() assigns them.
     */
    BaseApiClient authApi;

    TaskQueue asyncRunner;

    PurchaseCallFive submitter;

    PurchaseCallOne accessService;

    PurchaseCallThree productPurchaseService;

    PurchaseCallFour restoreService;

    /**
     * One parameter store shared by every backend call; each call writes its parameters here
     * before enqueueing a task built with this same store.
     */
    RequestParams sessionStore;

    /**
     * Passed to each ResultCallback and to the billing flow; set only when the context given to
     * ContextBillingManager is an Activity.
     */
    Activity activity;

    /**
     * Leaves every collaborator null; a subclass must fill them and call initClient() before any
     * other method is used.
     */
    public BillingManager() {

    }

    /**
     * Single.create defers the query until subscription; handleHistoryResult settles the emitter.
     */
    private SingleSource<List<Purchase>> queryInApp(final BillingClient billingClient)
            throws Exception {
        return Single.create(emitter -> {
            queryInAppPurchases(billingClient, emitter);
        });
    }

    /**
     * Consumes on subscription; on success the Single emits the token, because handleConsumeResult
     * passes it to onSuccess.
     */
    private static SingleSource<String> consumePurchase(final String token,
                                                           final String productId,
                                                           final BillingClient billingClient)
            throws Exception {
        return Single.create(emitter -> {
            consumePurchaseItem(token, productId, billingClient, emitter);
        });
    }

    /**
     * defer makes each subscription launch the billing flow again and then listen for the next
     * unseen purchase update.
     */
    private ObservableSource<List<Purchase>> launchPurchaseAndWait(final String productId,
                                               final BillingClient billingClient)
            throws Exception {
        return Observable.defer(() -> {
            return launchAndFetch(billingClient, productId);
        });
    }

    /**
     * Casts the raw list through findPurchaseBySku; findPurchase calls it on the first update list
     * after a launch.
     */
    private Purchase lookupPurchase(final String productId,
                                                         final List purchases)
            throws Exception {
        return findPurchaseBySku(purchases, productId);
    }

    /**
     * Exactly one purchase in the list must match productId; no match or several matches make
     * singleOrError fail, and blockingGet rethrows that error into the calling map.
     */
    private Purchase findPurchaseBySku(
            final List<Purchase> purchases,
            final String productId) {
        return Observable.fromIterable(purchases)
                .filter(item -> matchesSku(productId, item))
                .singleOrError().blockingGet();
    }

    /**
     * Returns a new list with the history entries first and the in-app entries after them, keeping
     * duplicates; e.g. history [A] and in-app [B] give [A, B].
     */
    private List<Purchase> concatPurchases(
            final List<Purchase> historyPurchases,
            final List<Purchase> inAppPurchases) {
        List<Purchase> result = new ArrayList<>(historyPurchases);
        result.addAll(inAppPurchases);
        return result;
    }

    /**
     * Records the notification so that isUpdateNotConsumed filters it out for later subscribers.
     */
    private void markUpdateConsumed(Notification purchase)
            throws Exception {
        consumedUpdates.add(purchase);
    }

    /**
     * Registers a state listener and reports the outcome through the emitter; only code 0 counts
     * as success, and any other code fails the Single with a SetupError holding that code.
     */
    private void startConnection(final SingleEmitter<BillingClient> emitter)
            throws Exception {
        billingClient.a(new BillingClientStateListener() {
            @Override
            public void a() {
                // A drop after setup only clears the flag; the emitter was already completed, so
                // the next connectedClient() call reconnects.
                connected = false;
                Timber.tag("Billing").d(
                        "Billing service disconnected");
            }

            @Override
            public void a(final int resultCode) {
                if (resultCode == 0) {
                    connected = true;
                    emitter.onSuccess(billingClient);
                    Timber.tag("Billing").d(
                            "Billing client setup finished");
                } else {
                    emitter.onError(new SetupError(resultCode));
                    Timber.tag("Billing").d(
                            "Billing client setup failed with code %s",
                            resultCode);
                }
            }
        });
    }

    /**
     * Codes 0 and 8 both complete the Single with the token; every other code fails it with a
     * ConsumeError carrying the code.
     */
    private static void handleConsumeResult(final SingleEmitter emitter,
                                                       final String token,
                                                       final String productId,
                                                       final int resultCode,
                                                       final String responseBody) {
        if (resultCode == 0 ||
                resultCode == 8) {
            emitter.onSuccess(token);
            Timber.tag("Billing").d(
                    "Item %s consumed", productId);
        } else {
            emitter.onError(new ConsumeError(resultCode));
            Timber.tag("Billing").d(
                    "Item %s not consumed, error %s", productId,
                    resultCode);
        }
    }

    /**
     * Finishes queryInAppPurchases: on code 0 it emits the history list followed by the in-app
     * list gathered earlier, otherwise a PurchaseHistoryError with the code.
     */
    private void handleHistoryResult(final SingleEmitter emitter,
                                                  final List inAppPurchases,
                                                  final int resultCode,
                                                  final List purchases) {
        if (resultCode == 0) {
            emitter.onSuccess(
                    concatPurchases(purchases, inAppPurchases));
            Timber.tag("Billing").d(
                    "Purchases history loaded successfully");
        } else {
            emitter.onError(new PurchaseHistoryError(resultCode));
            Timber.tag("Billing").d(
                    "Purchase history error %s", resultCode);
        }
    }

    /**
     * Sets the access callback, then stores the account id token as jwt and enqueues the call; the
     * callback has to be in place before enqueue so that the result reaches this emitter.
     */
    private void checkPurchaseAccess(
            GoogleSignInAccount account,
            final SingleEmitter<GoogleSignInAccount> emitter)
            throws Exception {
        accessService.setCallback(new ResultCallback<BaseResponse>(activity) {
            @Override
            protected void onSuccess(BaseResponse model) {
                emitter.onSuccess(account);
                Timber.tag("Billing").d(
                        "Purchases accepted for user");
                // Set only on success, so later verifyAccount calls return Single.just without a
                // backend request.
                accountAccepted = true;
            }

            @Override
            protected void onFailure(ErrorInfo error) {
                // With an API error model, its message and header feed the error; without one,
                // ErrorMapper turns the throwable into a message and title.
                if (error.getModel() != null) {
                    // 1102: purchases are denied for this account
                    if (error.getModel().getCode() == 1102){
                        emitter.onError(
                                new PurchaseDeniedError(error.getModel()
                                        .getMessage(), error.getModel()
                                        .getHeader()));

                        Timber.tag("Billing").d(
                                "Purchases denied for user");
                        Timber.tag("Billing").d(
                                "Purchases access error");
                    }
                    else {
                        emitter.onError(
                                new PurchaseError(error.getModel()
                                        .getMessage(), error.getModel()
                                        .getHeader()));

                        Timber.tag("Billing").d(
                                "Purchases access error");
                    }
                } else {
                    ErrorDescriptor descriptor = new ErrorMapper().mapThrowable(error.getThrowable());
                    emitter.onError(new PurchaseError(
                            descriptor.getMessage(),
                            descriptor.getTitle()));
                    Timber.tag("Billing").d(
                            "Purchases access error");
                }
            }
        }.setShowError(false));

        sessionStore.putParam("jwt", account.getIdToken());
        asyncRunner.enqueue(
                new CallTask(accessService,
                        sessionStore));
    }

    /**
     * Follows the same order as checkPurchaseAccess (callback, then parameters, then enqueue) and
     * adds productId; success emits the redirect URL from RedirectInfo.
     */
    private void fetchProductPurchase(
            GoogleSignInAccount account,
            final String productId,
            final SingleEmitter<String> emitter)
            throws Exception {
        productPurchaseService.setCallback(new ResultCallback<RedirectInfo>(activity) {
            @Override
            protected void onSuccess(RedirectInfo redirectInfo) {
                emitter.onSuccess(redirectInfo.getRedirectUrl());
            }

            @Override
            protected void onFailure(ErrorInfo error) {
                if (error.getModel() != null) {
                    emitter.onError(
                            new ProductError(error
                                    .getModel().getMessage(), error
                                    .getModel().getHeader()));
                } else {
                    ErrorDescriptor descriptor = new ErrorMapper().mapThrowable(error.getThrowable());
                    emitter.onError(new ProductError(
                            descriptor.getMessage(),
                            descriptor.getTitle()));
                }
            }
        }.setShowError(false));

        sessionStore.putParam("jwt", account.getIdToken());
        sessionStore.putParam("productId", productId);

        asyncRunner.enqueue(new CallTask(productPurchaseService, sessionStore));
    }

    /**
     * Sends the id token and the purchase list through addPurchasesParams and emits the backend's
     * LicenseResponse.
     */
    private void restorePurchases(
            GoogleSignInAccount account,
            List<Purchase> purchases,
            final SingleEmitter<LicenseResponse> emitter)
            throws Exception {
        // Params are set before setCallback() here, unlike the access and product calls; either order
        // works as long as it precedes enqueue.
        sessionStore.addPurchasesParams(account.getIdToken(), purchases);

        restoreService.setCallback(new ResultCallback<LicenseResponse>(activity) {
            @Override
            protected void onSuccess(LicenseResponse license) {
                emitter.onSuccess(license);
                Timber.tag("Billing").d(
                        "Restore successful");
            }

            @Override
            protected void onFailure(ErrorInfo error) {
                ApiError apiError = error.getModel();
                RestoreError restoreError;

                // Without an API error model, the RestoreError uses its no-argument constructor,
                // so it carries no server message.
                if (apiError != null) {
                    restoreError = new RestoreError(apiError.getMessage(), apiError.getHeader());
                } else {
                    restoreError = new RestoreError();
                }

                emitter.onError(restoreError);
                Timber.tag("Billing").d(
                        "Restore failed");
            }
        }.setShowError(false));
        asyncRunner.enqueue(
                new CallTask(
                        restoreService, sessionStore));
    }

    private void cacheRestore(LicenseResponse response)
            throws Exception {
        cachedRestore = response;
    }

    /**
     * Collects entries from the directly returned in-app result only when its code is 0; a
     * non-zero code leaves the list empty, but the history request still runs and its callback
     * decides success.
     */
    private void queryInAppPurchases(
            final BillingClient billingClient,
            final SingleEmitter emitter) throws Exception {

        final List inApp = new ArrayList();
        Purchase.PurchasesResult inAppResult =
                billingClient.a("inapp");

        if (inAppResult.a() == 0) {
            inApp.addAll(inAppResult.b());
        }

        billingClient.a("inapp", (PurchaseHistoryCallback) (resultCode, purchasesList) -> {
            handleHistoryResult(emitter, inApp, resultCode, purchasesList);
        });
    }

    /**
     * Builds flow parameters from productId and inapp and hands them to the client with activity;
     * nothing is returned here, so findPurchase reads the outcome from purchaseUpdates.
     */
    private void launchBillingFlow(
            final BillingClient client,
            final String productId) {
        BillingFlowParams params = BillingFlowParams.a()
                .a(productId).b("inapp").a();
        client.a(activity, params);
    }

    private void cacheFoundPurchase(Purchase purchase)
            throws Exception {
        this.cachedPurchase = purchase;
    }

    /**
     * The listener forwards the result code and token to handleConsumeResult, which settles the
     * emitter.
     */
    private static void consumePurchaseItem(
            final String token,
            final String productId,
            final BillingClient billingClient,
            final SingleEmitter emitter)
            throws Exception {
        billingClient.a(token,
                (ConsumeResponseListener) (resultCode, responseBody) -> {
                    handleConsumeResult(emitter, token, productId, resultCode, responseBody);
                });
    }

    /**
     * Parameters are written before the callback is set and the task enqueued; success emits the
     * LicenseResponse, and failure emits a SubmitError with the server message and header when
     * present.
     */
    private void submitPurchase(
            final String orderId,
            final String productId,
            final String token,
            final SingleEmitter<LicenseResponse> emitter)
            throws Exception {
        sessionStore.addPurchaseParams(orderId, productId, token);

        submitter.setCallback(new ResultCallback<LicenseResponse>(activity) {

            @Override
            protected void onSuccess(LicenseResponse response) {
                emitter.onSuccess(response);
                Timber.tag("Billing").d(
                        "Purchases submitted successfully");
            }

            @Override
            protected void onFailure(ErrorInfo error) {
                ApiError apiError = error.getModel();
                SubmitError submitError;

                if (apiError != null) {
                    submitError = new SubmitError(apiError.getMessage(), apiError.getHeader());
                } else {
                    submitError = new SubmitError();
                }

                emitter.onError(submitError);
                Timber.tag("Billing").d(
                        "Purchases submission error");
            }
        }.setShowError(false));

        asyncRunner.enqueue(
                new CallTask(
                        submitter, sessionStore));
    }

    /**
     * Uses equals on the purchase's value, so the match is case-sensitive and that value must not
     * be null.
     */
    private static boolean matchesSku(String sku, Purchase item)
            throws Exception {
        return item.a().equals(sku);
    }

    /**
     * Passes purchase.a() and purchase.b() as the productId and token arguments of consumeToken,
     * so failure injection and connection handling apply to each consumed purchase.
     */
    private SingleSource<PurchaseRef> consumePurchaseFor(
            Purchase purchase) throws Exception {
        return consumeToken(purchase.a(),
                purchase.b());
    }

    /**
     * The flow is launched before subscribing to updates; the one-item replay keeps an update that
     * arrives in between, and the seen set drops a stale one left from an earlier launch.
     */
    private ObservableSource<List<Purchase>> launchAndFetch(BillingClient billingClient,
                                                   String productId) throws Exception {
        launchBillingFlow(billingClient, productId);
        return observePurchaseUpdates();
    }

    /**
     * Arguments are swapped into the constructor's token-first order.
     */
    private static PurchaseRef createPurchaseRef(
            String productId, String token)
            throws Exception {
        return new PurchaseRef(token, productId);
    }

    private void cachePurchases(List purchases)
            throws Exception {
        cachedPurchases = purchases;
    }

    private void cacheSubmission(LicenseResponse response)
            throws Exception {
        cachedSubmission = response;
    }

    private boolean isUpdateNotConsumed(Notification update) throws Exception {
        return !consumedUpdates.contains(update);
    }

    /**
     * Reuses the client while connected; otherwise each subscription runs startConnection, so two
     * subscribers that overlap before setup finishes each register a listener.
     */
    private Single<BillingClient> connectedClient() {
        if (connected) {
            return Single.just(billingClient);
        } else {
            return Single.create(emitter -> {
                startConnection(emitter);
            });
        }
    }

    // Updates already delivered to an earlier subscriber are skipped
    private Observable<List<Purchase>> observePurchaseUpdates() {

        // defer reads the subject at subscription time; because the filter runs before doOnNext, a
        // notification is marked only when it first passes, and dematerialize turns an error
        // notification into onError.
        return Observable.defer(() ->
                getPurchaseUpdates())
                .filter(update -> isUpdateNotConsumed(update))
                .doOnNext(purchases -> markUpdateConsumed(purchases))
                .dematerialize();
    }

    /**
     * Calls the client's a(), clears connected so the next call reconnects, then cancels queued
     * backend tasks and background work tagged cancelable, with interruption.
     */
    private void endConnection() throws Exception {
        billingClient.a();
        connected = false;
        asyncRunner.cancelAll();
        BackgroundExecutor.cancelAll("cancelable", true);
    }

    private ObservableSource<Notification<List<Purchase>>> getPurchaseUpdates() throws Exception {
        return purchaseUpdates;
    }

    /**
     * Consumes each purchase through consumeToken, concurrently via flatMapSingle; it completes
     * when all succeed, fails on the first error, and completes at once for an empty list.
     */
    public Completable consumeAllPurchases(
            final List<Purchase> purchases) {
        if (billingDisabled) {
            return Completable.complete();
        }
        return
            Completable.fromObservable(
                Observable.fromIterable(purchases)
                .flatMapSingle(
                        purchase -> consumePurchaseFor(purchase)));
    }

    /**
     * Checks run in order: forced sign-in failures, forced denials, the accepted flag, then the
     * backend call; e.g. with two sign-in failures left, the first call fails with "Test will fail
     * 1 more times".
     */
    public Single<GoogleSignInAccount> verifyAccount(
            GoogleSignInAccount account) {
        if (signInFailureEnabled &&
                signInFailuresLeft > 0) {
            --signInFailuresLeft;
            return Single.error(new PurchaseError("Test error",
                    String.format(
                            Locale.US, "Test will fail %d more times",
                            signInFailuresLeft)));
        } else if (denialEnabled &&
                denialsLeft > 0) {
            --denialsLeft;
            return Single.error(new PurchaseDeniedError("Test error",
                    String.format(
                            Locale.US, "Test will fail %d more times",
                            denialsLeft)));
        } else if (accountAccepted != null) {
            return Single.just(account);
        } else {
            return Single.create(emitter -> {
                checkPurchaseAccess(account, emitter);
            });
        }
    }

    /**
     * No caching or failure injection here; each subscription issues a new backend request.
     */
    public Single<String> fetchProductPurchaseToken(
            GoogleSignInAccount account, String productId) {
        return Single.create(emitter -> {
            fetchProductPurchase(account, productId, emitter);
        });
    }

    /**
     * Forced failures take precedence over the cache; only a successful restore is cached, so a
     * failed one is tried again on the next call.
     */
    public Single<LicenseResponse> restoreAccountPurchases(
            GoogleSignInAccount account,
            List<Purchase> purchases) {
        if (restoreFailureEnabled &&
                restoreFailuresLeft > 0) {
            --restoreFailuresLeft;
            return Single.error(new RestoreError());
        } else if (cachedRestore != null) {
            return Single.just(cachedRestore);
        } else {
            return Single.<LicenseResponse>create(emitter -> {
                restorePurchases(account, purchases, emitter);
            }).doOnSuccess(response -> {
                cacheRestore(response);
            });
        }
    }

    /**
     * Without a cached purchase, it connects, launches the flow, takes the first unseen update
     * list and picks the single entry matching productId; a failed update, no match or several
     * matches end in an error, and nothing is cached.
     */
    public Single<Purchase> findPurchase(final String productId) {
        if (cachedPurchase != null) {
            return Single.just(cachedPurchase);
        } else {
            return connectedClient()
                    .flatMapObservable((client) -> {
                        return launchPurchaseAndWait(productId, client);
                    })
                    .firstOrError()
                    .map((purchases) -> {
                        return lookupPurchase(productId, purchases);
                    })
                    .doOnSuccess((purchase) -> {
                        cacheFoundPurchase(purchase);
                    });
        }
    }

    /**
     * A forced failure uses code 5 and skips connecting; otherwise the consumed token is paired
     * with productId in a PurchaseRef.
     */
    public Single<PurchaseRef> consumeToken(
            final String productId, final String token) {
        if (consumeFailureEnabled &&
                consumeFailuresLeft > 0) {
            --consumeFailuresLeft;
            return Single.error(new ConsumeError(5));
        }
        return connectedClient()
                .flatMap((client) -> {
                    return consumePurchase(token, productId, client);
                })
                .map((consumeToken) -> {
                    return createPurchaseRef(productId, consumeToken);
                });
    }

    /**
     * packageName is passed in the token position of submitPurchase; forced failures are checked
     * before the cache, and only a success is cached.
     */
    public Single<LicenseResponse> submitPurchaseFor(
            String orderId, String packageName, String productId) {
        if (submitFailureEnabled &&
                submitFailuresLeft > 0) {
            --submitFailuresLeft;
            return Single.error(new SubmitError());
        } else if (cachedSubmission != null) {
            return Single.just(cachedSubmission);
        } else {
            return Single.<LicenseResponse>create(emitter -> {
                submitPurchase(orderId, productId, packageName, emitter);
            }).doOnSuccess(response -> {
                cacheSubmission(response);
            });
        }
    }

    /**
     * Passes this manager, as the PurchasesUpdatedListener, into the builder chain; activity must
     * be set first, as ContextBillingManager.init() does before calling this.
     */
    void initClient() {
        billingClient =
                BillingClient.a(activity)
                        .a(this)
                        .a();
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == 0) {
            purchaseUpdates.onNext(Notification.createOnNext(purchases));
            Timber.tag("Billing").d("Purchases updated");
        } else {
            purchaseUpdates.onNext(Notification.createOnError(new PurchaseUpdateError(resultCode)));
            Timber.tag("Billing").d("Purchases updating error %s", resultCode);
        }
    }

    public void setSkipNextQuery(boolean skip) {
        this.skipNextQuery = skip;
    }

    public void setSubmitFailure(boolean enabled, int failures) {
        submitFailureEnabled = enabled;
        submitFailuresLeft = failures;
    }

    /**
     * Nothing happens until the Completable is subscribed, because endConnection runs in
     * doOnComplete.
     */
    public Completable disconnect() {
        return Completable.complete().doOnComplete(() -> endConnection());
    }

    public void setDisabled(boolean disabled) {
        billingDisabled = disabled;
    }

    public void setRestoreFailure(boolean enabled, int failures) {
        restoreFailureEnabled = enabled;
        restoreFailuresLeft = failures;
    }

    /**
     * Checks run in order: disabled, skip-once flag, cache, then a live query; the skip flag is
     * cleared even when a cached list exists, and only a successful query fills the cache.
     */
    public Single<List<Purchase>> getPurchases() {
        if (billingDisabled) {
            return Single.just(new ArrayList<>());
        } else if (skipNextQuery) {
            skipNextQuery = false;
            return Single.just(new ArrayList<>());
        } else if (cachedPurchases != null) {
            return Single.just(cachedPurchases);
        } else {
            return connectedClient()
                    .flatMap((client) -> {
                        return queryInApp(client);
                    })
                    .doOnSuccess((purchases) -> {
                        cachePurchases(purchases);
                    });
        }
    }

    public void setConsumeFailure(boolean enabled, int failures) {
        consumeFailureEnabled = enabled;
        consumeFailuresLeft = failures;
    }

    /**
     * Clears only the caches and the accepted flag; failure counters, the skip and disabled flags
     * and the connection are left unchanged.
     */
    public void reset() {
        cachedPurchase = null;
        cachedPurchases = null;
        cachedSubmission = null;
        cachedRestore = null;
        accountAccepted = null;
    }

}

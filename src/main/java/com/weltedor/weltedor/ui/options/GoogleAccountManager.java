/*
 * Wraps Google Sign-In in RxJava types. signIn returns a cached unexpired account, or launches the
 * sign-in intent and turns its result task into a Single. signOut turns the client's sign-out task
 * into a Completable. Task completion listeners feed the emitters, and sign-in failures become
 * AuthError or AuthCanceledError. The activity field must be set before initClient builds the
 * client, and setDebugFailures lets a caller force a number of sign-in errors first.
 */
package com.weltedor.weltedor.ui.options;

import android.app.Activity;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import reactive.activity.result.ActivityResultEvent;
import reactive.activity.result.ActivityResultStarter;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.billing.errors.AuthCanceledError;
import com.weltedor.weltedor.billing.errors.AuthError;

public class GoogleAccountManager {
    /**
     * Package-private so a subclass can assign it before calling initClient.
     */
    Activity activity;
    private GoogleSignInClient signInClient;
    private boolean debugMode = false;
    /**
     * Counted down by signIn while debugMode is on.
     */
    private int remainingFailures = 0;

    private static ObservableSource taskToObservable(final Task<GoogleSignInAccount> accountTask){
        // Emits the account when the task finishes but never completes, so signIn relies on
        // firstOrError to end after one item.
        return Observable.create(emitter -> listenSignIn(accountTask, emitter));
    }

    private static Task<GoogleSignInAccount> getAccountFromResult(ActivityResultEvent result) throws Exception {
        return GoogleSignIn.getSignedInAccountFromIntent(result.getData());
    }

    private void performSignOut(final CompletableEmitter emitter) throws Exception {
        signInClient.signOut().addOnCompleteListener(t -> onSignOutComplete(emitter, t));
    }

    private static void onSignOutComplete(CompletableEmitter emitter, Task<Void> t) {
        if(t.isSuccessful()){
            emitter.onComplete();
        } else {
            emitter.onError(t.getException());
        }
    }

    /**
     * A cancelled sign-in becomes AuthCanceledError so callers can tell it apart from a real
     * failure; every other error, including one that is not an ApiException, becomes AuthError.
     */
    private static void onSignInComplete(ObservableEmitter emitter, Task<GoogleSignInAccount> t) {
        if (t.isSuccessful()) {
            emitter.onNext(t.getResult());
        } else {
            // The ApiException status code indicates the detailed failure reason.
            emitter.onError(t.getException() instanceof ApiException
                    && ((ApiException) t.getException()).getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    ? new AuthCanceledError(t.getException())
                    : new AuthError(t.getException()));
        }
    }

    private static void listenSignIn(Task<GoogleSignInAccount> accountTask, ObservableEmitter emitter) throws Exception {
        accountTask.addOnCompleteListener(t -> onSignInComplete(emitter, t));
    }

    void initClient() {
        // Requests an ID token for the server client id held in resources, plus the email address,
        // on top of the default sign-in options.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_oauth_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }


    /**
     * Sets how many times sign-in fails on purpose.
     */
    public void setDebugFailures(boolean enabled, int times) {
        debugMode = enabled;
        remainingFailures = times;
    }

    public Single<GoogleSignInAccount> signIn() {
        GoogleSignInAccount prev = GoogleSignIn.getLastSignedInAccount(activity);
        // Forced failures are checked before the cached account, so they apply even when already
        // signed in; with setDebugFailures(true, 2) the first two calls fail and the third
        // proceeds normally.
        if (debugMode && remainingFailures > 0) {
            remainingFailures--;
            return Single.error(new AuthError(new Throwable("Debug!")));
        }
        // An unexpired last account skips the intent flow; otherwise the sign-in screen is started
        // with request code 1.
        if(null != prev && !prev.isExpired()) {
            return Single.just(prev);
        }
        return ActivityResultStarter.start(activity, signInClient.getSignInIntent(), 1)
                .map(GoogleAccountManager::getAccountFromResult)
                .flatMap(GoogleAccountManager::taskToObservable).firstOrError();
    }

    public Completable signOut(){
        // Nothing runs until subscription, and each subscription issues its own sign-out call.
        return Completable.create(this::performSignOut);
    }
}

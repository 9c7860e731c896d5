/*
 * Tests BillingManager on a Robolectric activity against the test backend and a BillingClient
 * whose purchases and flows the tests set directly. Each Single is subscribed and polled until it
 * emits a value or an error. The tests then check that result, the purchases the client still
 * owns, and the last request the server recorded under paymentAndroid or purchase.
 */
package com.weltedor.weltedor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.billing.client.api.BillingClient;
import com.weltedor.weltedor.billing.client.api.Purchase;
import com.weltedor.weltedor.billing.errors.ProductError;
import com.weltedor.weltedor.billing.errors.PurchaseUpdateError;
import com.weltedor.weltedor.billing.errors.SubmitError;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

/** The store and server steps behind the purchase and restore flows. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * JUnit makes a new instance for each test method, so this initializer runs once per test.
     */
    private final BackendServer server = TestBackend.start();
    private BillingManager billing;

    @Before
    public void connect() {
        // The client is reset before the manager is built, so each test starts without the
        // purchases or queued flows of an earlier test.
        BillingClient.reset();
        billing = ContextBillingManager.create(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static <T> TestObserver<T> await(Single<T> single) {
        TestObserver<T> observer = single.test();
        // The wait ends on either a value or an error, so one helper serves both success and
        // failure checks. Callers read the first entry of values() or errors().
        Await.until(() -> observer.valueCount() + observer.errorCount() > 0);
        return observer;
    }

    @Test
    public void aPaidFlowIsFoundButTheServerRefusesItSoTheStoreKeepsIt() {
        // No paid flow is queued yet, so the purchase flow ends in an error with code 1.
        PurchaseUpdateError cancelled = (PurchaseUpdateError) await(billing.findPurchase("weltedor_month"))
                .errors().get(0);
        assertEquals(1, cancelled.getCode());

        Purchase paid = new Purchase("weltedor_month", "tok-paid");
        // The next purchase flow returns this very object, which assertSame then checks.
        BillingClient.payNextPurchaseFlow(paid);
        assertSame(paid, await(billing.findPurchase("weltedor_month")).values().get(0));

        SubmitError refused = (SubmitError) await(billing.submitPurchaseFor("id-token", "tok-paid", "weltedor_month"))
                .errors().get(0);
        assertTrue(refused.isServerError());
        assertEquals("Subscriptions cannot be bought or restored on this server.", refused.getMessage());
        List<Map<String, String>> submits = server.requests("paymentAndroid");
        // The last recorded request is read, because earlier steps may have recorded others.
        Map<String, String> sent = submits.get(submits.size() - 1);
        assertEquals("weltedor_month", sent.get("productId"));
        assertEquals("tok-paid", sent.get("purchaseToken"));
        assertEquals("com.weltedor.weltedor", sent.get("packageName"));
        // The server refused the purchase, so it is not consumed and the client still owns it.
        assertEquals(Collections.singletonList(paid), BillingClient.ownedPurchases());
    }

    @Test
    public void theExternalPaymentPageIsAskedForTheProductButRefused() throws Exception {
        // The account is built from JSON whose tokenId is id-token. The server must then receive
        // that token as jwt.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"tokenId\":\"id-token\","
                + "\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        ProductError refused = (ProductError) await(billing.fetchProductPurchaseToken(account, "weltedor_month_card"))
                .errors().get(0);
        assertEquals("Subscriptions cannot be bought or restored on this server.", refused.getMessage());
        List<Map<String, String>> asked = server.requests("purchase");
        assertEquals("weltedor_month_card", asked.get(asked.size() - 1).get("productId"));
        assertEquals("id-token", asked.get(asked.size() - 1).get("jwt"));
    }

    @Test
    public void consumingCountsAnItemTheStoreNoLongerHoldsAsDone() {
        Purchase owned = new Purchase("weltedor_year", "tok-owned");
        BillingClient.givePurchase(owned);
        // tok-gone was never given to the client, yet consuming both still completes, and the
        // owned tok-owned is removed.
        billing.consumeAllPurchases(Arrays.asList(owned, new Purchase("weltedor_year", "tok-gone")))
                .test().assertComplete();
        assertTrue(BillingClient.ownedPurchases().isEmpty());
    }

    @Test
    public void withTheStoreQueryDisabledNothingIsQueriedOrConsumed() {
        Purchase owned = new Purchase("weltedor_year", "tok-kept");
        BillingClient.givePurchase(owned);
        billing.setDisabled(true);
        // While disabled, getPurchases emits an empty list even though the client owns a purchase,
        // and consuming leaves that purchase in place.
        assertTrue(await(billing.getPurchases()).values().get(0).isEmpty());
        billing.consumeAllPurchases(Collections.singletonList(owned)).test().assertComplete();
        assertEquals(Collections.singletonList(owned), BillingClient.ownedPurchases());
    }
}

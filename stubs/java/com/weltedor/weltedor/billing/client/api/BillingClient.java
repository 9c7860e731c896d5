package com.weltedor.weltedor.billing.client.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play store's billing client (the store is not rebuilt here), under the short
 * names the app calls. It answers unpaid: the connection sets up, the store holds no purchases and
 * a purchase flow ends as cancelled by the user. Only a test's own call ({@link #givePurchase},
 * {@link #payNextPurchaseFlow}) puts a purchase in the store, as if the user had paid for it.
 */
public class BillingClient {

    /** Purchases the store holds, not consumed yet. */
    private static final List<Purchase> owned = new ArrayList<>();
    /** Every purchase the store was given, consumed or not. */
    private static final List<Purchase> history = new ArrayList<>();
    /** Purchases the next purchase flow of their product is paid with. */
    private static final List<Purchase> payments = new ArrayList<>();
    /** Response code of the next purchase history queries (0 = OK), and how many fail with it. */
    private static int historyCode = 0;
    private static int historyFailures = 0;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** newBuilder. */
    public static Builder a(Activity activity) {
        return new Builder();
    }

    /**
     * Test hook: the store holds this purchase, as if the user had paid for its product earlier.
     */
    public static synchronized void givePurchase(Purchase purchase) {
        owned.add(purchase);
        history.add(purchase);
    }

    /**
     * Test hook: the user pays the next purchase flow of this purchase's product; the flow answers
     * with it and the store holds it from then on.
     */
    public static synchronized void payNextPurchaseFlow(Purchase purchase) {
        payments.add(purchase);
    }

    /** Test hook: the store's next purchase history queries fail with this response code. */
    public static synchronized void failHistoryQueries(int responseCode, int times) {
        historyCode = responseCode;
        historyFailures = times;
    }

    /** Test hook: the purchases the store holds, not consumed yet. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void reset() {
        owned.clear();
        history.clear();
        payments.clear();
        historyFailures = 0;
    }

    /** startConnection: the setup always succeeds. */
    public void a(BillingClientStateListener stateListener) {
        stateListener.a(0);
    }

    /** endConnection. */
    public void a() {
    }

    /** queryPurchases. */
    public Purchase.PurchasesResult a(String skuType) {
        return new Purchase.PurchasesResult(0, ownedPurchases());
    }

    /** queryPurchaseHistoryAsync. */
    public void a(String skuType, PurchaseHistoryCallback callback) {
        List<Purchase> purchases;
        int code;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(history);
            code = historyFailures > 0 ? historyCode : 0;
            historyFailures--;
        }
        callback.onPurchaseHistoryResponse(code, code == 0 ? purchases : null);
    }

    /** consumeAsync: 0 when the store held the token, else 8 (item not owned). */
    public void a(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean consumed = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(purchase);
                    consumed = true;
                    break;
                }
            }
        }
        consumeListener.onConsumeResponse(consumed ? 0 : 8, purchaseToken);
    }

    /**
     * launchBillingFlow: the listener gets the paid purchase (0), or 7 (item already owned) while
     * the store holds the product unconsumed, or else 1 (user cancelled).
     */
    public int a(Activity activity, BillingFlowParams params) {
        Purchase paid = null;
        boolean alreadyOwned = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                alreadyOwned |= purchase.getProductId().equals(params.getSku());
            }
            for (Purchase purchase : payments) {
                if (!alreadyOwned && purchase.getProductId().equals(params.getSku())) {
                    paid = purchase;
                    break;
                }
            }
            if (paid != null) {
                payments.remove(paid);
                owned.add(paid);
                history.add(paid);
            }
        }
        if (paid != null) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            listener.onPurchasesUpdated(0, purchases);
        } else {
            listener.onPurchasesUpdated(alreadyOwned ? 7 : 1, null);
        }
        return 0;
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        /** setListener. */
        public Builder a(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** build. */
        public BillingClient a() {
            return new BillingClient(listener);
        }
    }
}

/*
 * Reads a first-purchase flag from the private purchase_history preferences, returning true when
 * the key has never been written.
 */
package com.weltedor.weltedor.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class PurchaseHistoryPrefs {
    public static boolean isFirstPurchase(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "purchase_history", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_first_purchase", true);
    }
}

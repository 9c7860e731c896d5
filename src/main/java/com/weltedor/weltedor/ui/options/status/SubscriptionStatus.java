/*
 * Derives the subscription's state, label and colour from one expiry time in seconds. Every check
 * compares that time, converted to milliseconds, with the current clock, so the result can change
 * between calls on the same object.
 */
package com.weltedor.weltedor.ui.options.status;

import android.graphics.Color;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The subscription's state from the licence expiry the server gives, in seconds; 0 means none.
 */
public class SubscriptionStatus {

    private final long expiresSeconds;

    public SubscriptionStatus(long expiresSeconds) {
        this.expiresSeconds = expiresSeconds;
    }

    public boolean isExpired() {
        // An expiry of 0 becomes 0 ms, which is never after the current time, so having no
        // subscription counts as expired.
        return expiresSeconds * 1000L <= System.currentTimeMillis();
    }

    public String getText() {
        if (!isExpired()) {
            String date = new SimpleDateFormat("dd.MM.yy", Locale.getDefault())
                    .format(new Date(expiresSeconds * 1000L));
            return App.getInstance().getString(R.string.subscription_active, date);
        }
        // Past the expiry: 0 picks the "none" text, and any other past time picks the "expired"
        // text.
        return App.getInstance().getString(expiresSeconds == 0
                ? R.string.subscription_none : R.string.subscription_expired);
    }

    public int getColor() {
        return isExpired() ? Color.rgb(0xC6, 0x28, 0x28) : Color.rgb(0x2E, 0x7D, 0x32);
    }
}

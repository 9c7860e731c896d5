package com.weltedor.weltedor.ui.options.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusTest {

    @Test
    public void theExpiryInSecondsDecidesTextAndColour() {
        long now = System.currentTimeMillis() / 1000;
        SubscriptionStatus active = new SubscriptionStatus(now + 3 * 86400);
        assertFalse(active.isExpired());
        assertEquals("Active until " + new SimpleDateFormat("dd.MM.yy", Locale.getDefault())
                .format(new Date((now + 3 * 86400) * 1000)), active.getText());
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), active.getColor());

        SubscriptionStatus expired = new SubscriptionStatus(now - 60);
        assertTrue(expired.isExpired());
        assertEquals("Subscription expired", expired.getText());
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), expired.getColor());

        SubscriptionStatus none = new SubscriptionStatus(0);
        assertTrue(none.isExpired());
        assertEquals("No subscription", none.getText());
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), none.getColor());
    }
}

package com.weltedor.weltedor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Requests run on background threads and post their results to the main looper: this runs the
 * main looper, with its clock moving on, until a condition holds.
 */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        // 15 s of wall time, not looper time, because the awaited work runs on real threads.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            idle(20);
        }
    }

    /** Runs the main looper for the given time, delayed tasks included. */
    public static void idle(long millis) {
        // The clock moves on first so delayed posts fall due. The sleep gives other threads time
        // to post, and the last idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.valnefen.mysasymobile.testing;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for the app's requests under Robolectric's paused looper: AsyncTask work runs on real
 * background threads, and its onPostExecute only runs when the main looper is idled. Idles the main
 * looper until the condition holds, failing the test after the timeout.
 */
public final class Await {
    private Await() {
    }

    /**
     * The condition is checked after each idle and before the deadline test, so an answer
     * delivered by the last idle still counts.
     */
    public static void until(long timeoutMs, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception cleared, before
                // failing the test.
                Thread.currentThread().interrupt();
                throw new AssertionError("Interrupted while waiting", e);
            }
        }
    }
}

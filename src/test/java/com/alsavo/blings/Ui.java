/*
 * Each round idles the main looper, checks the condition, and then sleeps 25 ms so that other
 * threads can post their results.
 */
package com.alsavo.blings;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background work (AsyncTask, HTTPS) goes on. */
final class Ui {
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 200 rounds, that is, at least 5 s of sleep (200 × 25 ms).
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting on the app");
	}
}

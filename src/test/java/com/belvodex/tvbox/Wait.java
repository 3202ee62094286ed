/*
 * Polls a probe while letting both kinds of work move on: real time for the app's pool threads, by
 * sleeping, and looper time for posted callbacks, by idling. After 1000 tries, about 10 s of real
 * sleep and 100 s of looper time, it fails the test.
 */
package com.belvodex.tvbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

public class Wait {
	/**
	 * Runs the main looper (its clock 100 ms on for each 10 ms of real time, for the app's
	 * threads) until the probe gives a value that is neither null nor false, and returns it.
	 */
	public static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			T value = probe.get();
			// Boolean.FALSE.equals lets a Supplier<Boolean> keep waiting on false, while any other
			// non-null value ends the wait.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("timed out");
	}
}

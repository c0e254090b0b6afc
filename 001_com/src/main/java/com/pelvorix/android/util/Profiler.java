package com.pelvorix.android.util;

/**
 * Times a piece of work on the current thread and logs how long it took.
 */
public class Profiler {
	private static final ThreadLocal<Long> start = new ThreadLocal<Long>();

	public static void begin() {
		start.set(System.currentTimeMillis());
	}

	public static void end() {
		Long begun = start.get();
		if (begun != null) {
			Logger.debug("Profiler", Thread.currentThread().getName() + ": " + (System.currentTimeMillis() - begun) + " ms");
			start.remove();
		}
	}
}

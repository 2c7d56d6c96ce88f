package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the store's in-app billing. It answers unpaid: a purchase ends not bought and a
 * consume finds nothing owned. Only the tests set paid. Answers come later on the main thread.
 */
public class InAppBilling {
	public interface Listener {
		void onBillingResult(boolean ok, String token);
	}

	public static boolean paid;
	private static final HashMap<String, String> owned = new HashMap<>();

	public static void purchase(String sku, String payload, final Listener listener) {
		final String token = paid ? UUID.randomUUID().toString() : null;
		if (token != null)
			owned.put(token, sku);
		answer(listener, token != null, token);
	}

	public static void consume(String token, Listener listener) {
		answer(listener, owned.remove(token) != null, token);
	}

	private static void answer(final Listener listener, final boolean ok, final String token) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onBillingResult(ok, token);
			}
		});
	}
}

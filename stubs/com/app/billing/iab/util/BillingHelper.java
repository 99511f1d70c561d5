// Stand-in for the in-app billing helper (Google Play "IabHelper"-style). Nothing is sold here:
// setup succeeds, the inventory holds no purchases, and every purchase flow ends in failure with
// no purchase. Only a test's own call to grantForTest() can make a SKU owned.
// Callbacks are posted to the main Looper, as the real helper delivers them on the UI thread.
package com.app.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillingHelper {

	/** Response code: OK. */
	static final int RESPONSE_OK = 0;
	/** Response code: billing is not available (there is no billing service behind this stand-in). */
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "BillingHelper";

	/** Purchases owned, by SKU. Filled only by grantForTest(). */
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	private boolean setupDone = false;
	private boolean disposed = false;

	public BillingHelper(Context context, String base64PublicKey) {
		if (context == null || base64PublicKey == null) {
			throw new IllegalArgumentException("context and key must not be null");
		}
	}

	public void setDebugLogging(boolean enable) {
		checkNotDisposed();
		debugLog = enable;
	}

	public void startSetup(final SetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) throw new IllegalStateException("Billing helper is already set up.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				setupDone = true;
				BillingResult result = new BillingResult(RESPONSE_OK, "Setup successful.");
				logDebug("setup: " + result);
				if (listener != null) listener.onSetupFinished(result);
			}
		});
	}

	public void queryInventory(final BillingListener listener) {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				Inventory inventory;
				synchronized (owned) {
					inventory = new Inventory(owned);
				}
				BillingResult result = new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
				logDebug("queryInventory: " + result);
				if (listener != null) listener.onInventoryLoaded(result, inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final PurchaseFinishedListener listener, String developerPayload) {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				BillingResult result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
						"Billing unavailable: cannot buy " + sku);
				logDebug("launchPurchaseFlow: " + result);
				if (listener != null) listener.onPurchaseFinished(result, null);
			}
		});
	}

	/**
	 * Checks a purchase key. There is no key server behind this stand-in, so every key is refused:
	 * the listener gets a failure and no purchase.
	 */
	public void verifyPurchaseKey(final String key, final PurchaseFinishedListener listener) {
		checkNotDisposed();
		checkSetupDone("verifyPurchaseKey");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				BillingResult result = new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
						"Purchase key refused: " + key);
				logDebug("verifyPurchaseKey: " + result);
				if (listener != null) listener.onPurchaseFinished(result, null);
			}
		});
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * TEST ONLY: makes the SKU owned, with the given developer payload, for every helper's next
	 * inventory query. Nothing in the app calls this.
	 */
	public static void grantForTest(String sku, String developerPayload) {
		synchronized (owned) {
			owned.put(sku, new Purchase(sku, developerPayload));
		}
	}

	/** TEST ONLY: forgets every purchase granted by grantForTest(). */
	public static void resetForTest() {
		synchronized (owned) {
			owned.clear();
		}
	}

	private void checkNotDisposed() {
		if (disposed) throw new IllegalStateException("Billing helper was disposed of.");
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) throw new IllegalStateException("Billing helper is not set up. Can't perform: " + operation);
	}

	private void logDebug(String msg) {
		if (debugLog) Log.d(TAG, msg);
	}
}

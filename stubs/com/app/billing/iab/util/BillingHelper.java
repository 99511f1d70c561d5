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
	private boolean disposed = false;

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void setDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final SetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				BillingResult result = new BillingResult(RESPONSE_OK, "Setup successful.");
				logDebug("setup: " + result);
				if (listener != null) listener.onSetupFinished(result);
			}
		});
	}

	public void queryInventory(final BillingListener listener) {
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

	private void logDebug(String msg) {
		if (debugLog) Log.d(TAG, msg);
	}
}

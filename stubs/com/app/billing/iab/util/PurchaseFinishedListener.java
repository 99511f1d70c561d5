// Stand-in for the in-app billing helper's purchase callback (Google Play "IabHelper"-style):
// called once BillingHelper.launchPurchaseFlow() has finished; purchase is null on failure.
package com.app.billing.iab.util;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}

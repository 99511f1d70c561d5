// Stand-in for the in-app billing helper's inventory callback (Google Play "IabHelper"-style):
// called once BillingHelper.queryInventory() has finished.
package com.app.billing.iab.util;

public interface BillingListener {
	void onInventoryLoaded(BillingResult result, Inventory inventory);
}

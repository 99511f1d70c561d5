// Stand-in for the in-app billing helper's inventory (Google Play "IabHelper"-style): the
// purchases owned, by SKU. BillingHelper fills it only with purchases a test granted.
package com.app.billing.iab.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<String, Purchase>(purchases);
	}

	/** Returns the purchase of the SKU, or null if it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}

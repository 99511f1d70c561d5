// Stand-in for the in-app billing helper's purchase record (Google Play "IabHelper"-style): the
// SKU bought and the developer payload given when it was bought.
package com.app.billing.iab.util;

public class Purchase {
	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}

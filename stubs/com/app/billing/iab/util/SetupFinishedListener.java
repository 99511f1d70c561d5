// Stand-in for the in-app billing helper's setup callback (Google Play "IabHelper"-style):
// called once BillingHelper.startSetup() has finished.
package com.app.billing.iab.util;

public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}

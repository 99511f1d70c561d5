/*
 * Billing setup callback: once setup succeeds and a billing helper exists, it queries the
 * inventory, whose answer goes to the activity's billingListener.
 */
package com.ixvelio.mybookmanager;

class PurchaseCheckListener implements com.app.billing.iab.util.SetupFinishedListener {
	final MainActivity activity;
		
	PurchaseCheckListener(MainActivity activity) {
		this.activity = activity;
	}
    
	@Override
	public void onSetupFinished(com.app.billing.iab.util.BillingResult result) {
		if (result.isSuccess() && activity.billingHelper != null) {
			// 非同期で商品のライセンス情報を取得する。
			activity.billingHelper.queryInventory(activity.billingListener);
		}
	}
}

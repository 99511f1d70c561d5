/*
 * Receives the billing inventory and decides whether the ad-removal item is owned, storing the
 * answer in the activity's adFree flag and in preferences, then refreshes the ad banner when ads
 * are off.
 */
package com.ixvelio.mybookmanager;

import android.content.SharedPreferences;

class LicenseCheckListener implements com.app.billing.iab.util.BillingListener  {
	final MainActivity activity;
		
	LicenseCheckListener(MainActivity activity) {
		this.activity = activity;
	}
    
	@Override
	public void onInventoryLoaded(com.app.billing.iab.util.BillingResult result,	com.app.billing.iab.util.Inventory inventory) {
		boolean hasSku = false;
		// On a failed query or a missing billing helper nothing changes, so adFree and the stored
		// flag keep their previous values.
		if (activity.billingHelper != null && (!result.isFailure())) {
			// 広告除去のアイテムを本当に購入しているかどうかを確認する。
			com.app.billing.iab.util.Purchase purchase = inventory.getPurchase(
					activity.getResources().getString(R.string.kakin_sku_no_adv));
			if (purchase == null) {
				activity.adFree = false;
			} else {
				hasSku = activity.isPurchaseAvailable(purchase);
				activity.adFree = purchase!=null && hasSku;
			}

			// アプリ設定に「課金」フラグを保持する。
			SharedPreferences.Editor editor = MainActivity.prefs.edit();
			// The flag is stored as 1 for ad-free and 0 otherwise.
			editor.putInt("ini_value_kakin_no_adv", activity.adFree?1:0);
	        editor.commit();
	        
			//　広告を非表示にする。
			if(activity.adFree) activity.refreshAdBanner();
		}	
	}
}

/*
 * Handles a finished billing purchase. It stops if the helper has been disposed, the result failed
 * or verifyDeveloperPayload rejects the purchase. For the no-ads SKU it sets the host flag, stores
 * 1 under ini_value_kakin_no_adv and refreshes the screen.
 */
package com.ixvelio.mybookmanager;

import android.content.SharedPreferences;

/**
 * Callback for when a purchase is finished
 */
class PremiumPurchaseListener implements com.app.billing.iab.util.PurchaseFinishedListener {

    final PremiumActivity premiumActivity;

    PremiumPurchaseListener(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void onPurchaseFinished(com.app.billing.iab.util.BillingResult result, com.app.billing.iab.util.Purchase purchase) {

        // if we were disposed of in the meantime, quit.
        if (premiumActivity.billingHelper == null) return;

        if (result.isFailure()) {
            return;
        }
        if (!premiumActivity.verifyDeveloperPayload(purchase)) {
            return;
        }

        // A purchase of any other SKU is passed over without any change.
        if (purchase.getSku().equals(premiumActivity.noAdsSku)) {
            // bought the premium upgrade!
            premiumActivity.noAdvertisement = true;

            // 広告停止ステータスを設定に保存
            SharedPreferences.Editor e = PremiumActivity.prefs.edit();
            e.putInt("ini_value_kakin_no_adv", 1);
            e.commit();

            premiumActivity.refreshUi();
        }
    }
}

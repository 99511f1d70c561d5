package com.ixvelio.mybookmanager;

import android.content.SharedPreferences;

/**
 * Listener that's called when we finish querying the items and subscriptions we own
 */
class PremiumInventoryListener implements com.app.billing.iab.util.BillingListener {

    /**
     * The activity holds the billing helper, the SKU and the ad flag that this callback reads and
     * writes.
     */
    final PremiumActivity premiumActivity;

    PremiumInventoryListener(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void onInventoryLoaded(com.app.billing.iab.util.BillingResult result, com.app.billing.iab.util.Inventory inventory) {

        // Have we been disposed of in the meantime? If so, quit.
        if (premiumActivity.billingHelper == null) return;

        // Is it a failure?
        if (result.isFailure()) {
            return;
        }

        com.app.billing.iab.util.Purchase p;

        // Do we have the premium upgrade?
        p = inventory.getPurchase(premiumActivity.noAdsSku);
        // The ad-free state is cleared when the SKU is not owned, and set only when the payload
        // check also passes.
        if( p == null ){
            premiumActivity.noAdvertisement = false;
        } else {
            premiumActivity.noAdvertisement =
                ( p != null && premiumActivity.verifyDeveloperPayload(p) );
        }

        // 広告停止ステータスを設定に保存
        SharedPreferences.Editor e = PremiumActivity.prefs.edit();
            // The value is stored as 1 for ad-free and 0 otherwise under this key; this is how it
            // persists across launches.
            e.putInt(
                    "ini_value_kakin_no_adv",
                    (premiumActivity.noAdvertisement == false) ? 0 : 1);
            e.commit();


        // The UI is refreshed only after the preference has been committed.
        premiumActivity.refreshUi();
    }
}

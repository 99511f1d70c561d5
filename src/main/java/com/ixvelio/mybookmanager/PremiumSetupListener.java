package com.ixvelio.mybookmanager;

/**
 * The inventory is queried only after setup reports isSuccess() as true.
 */
class PremiumSetupListener implements com.app.billing.iab.util.SetupFinishedListener {

    final PremiumActivity premiumActivity;

    PremiumSetupListener(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void onSetupFinished(com.app.billing.iab.util.BillingResult result) {

        if (!result.isSuccess()) {
            return;
        }

        // Setup successful. Querying inventory.
        if(premiumActivity.billingHelper != null) premiumActivity.billingHelper.queryInventory(premiumActivity.billingListener);
    }
};

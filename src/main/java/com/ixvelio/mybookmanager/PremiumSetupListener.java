package com.ixvelio.mybookmanager;

/**
 * The inventory is queried only after setup reports b() as true.
 */
class PremiumSetupListener implements com.a.a.a.a.i {

    final PremiumActivity premiumActivity;

    PremiumSetupListener(PremiumActivity host){
        premiumActivity = host;
    }

    @Override
    public void a(com.a.a.a.a.k result) {

        if (!result.b()) {
            return;
        }

        // Setup successful. Querying inventory.
        if(premiumActivity.billingHelper != null) premiumActivity.billingHelper.a(premiumActivity.billingListener);
    }
};

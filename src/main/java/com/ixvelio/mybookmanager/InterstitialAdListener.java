/*
 * Ad callback that shows the activity's interstitial ad as soon as it has loaded and then resets
 * the activity's ad counter.
 */
package com.ixvelio.mybookmanager;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
	final MainActivity activity;
		
	InterstitialAdListener(MainActivity activity) {
		this.activity = activity;
	}
    
    @Override
    public void onAdLoaded() {
       if (activity.interstitialAd.isLoaded()) {
           activity.interstitialAd.show();
           activity.resetAdCounter();
       }
    }
    
    /**
     * A failed load is ignored.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
    }
    
}

// Stand-in for Google Mobile Ads (legacy play-services-ads API) AdListener: ad events, empty by
// default; the InterstitialAd stand-in calls onAdLoaded().
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}

// Stand-in for Google Mobile Ads (legacy play-services-ads API) InterstitialAd. No network and no
// ad: loadAd() reports a load to the AdListener on the main Looper, and show() only records that
// the ad was shown (wasShown(), for tests). Nothing is displayed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded = false;
	private boolean shown = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Always reports a load, even with no ad unit ID; the real SDK throws.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Records the showing of a loaded ad; a loaded ad is shown once. Displays nothing. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		shown = true;
	}

	/** Stand-in only (for tests): whether show() has shown a loaded ad. */
	public boolean wasShown() {
		return shown;
	}
}

// Stand-in for Google Mobile Ads (legacy play-services-ads API) AdRequest: an empty request,
// built with AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

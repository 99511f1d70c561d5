// Stand-in for the metaps offer-wall SDK's Factory. No network and no offers: initialize() and
// runInstallReport() have nothing to set up or report, and launchOfferWall() shows no offers, so
// no Receiver is ever called with points. Nothing here throws.
package net.metaps.sdk;

import android.app.Activity;

public final class Factory {
	private Factory() {
	}

	public static void initialize(Activity activity, Receiver receiver, String applicationId, int mode) {
	}

	public static void runInstallReport() {
	}

	public static void launchOfferWall(Activity activity, String userId) {
	}
}

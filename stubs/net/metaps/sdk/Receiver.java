// Stand-in for the metaps offer-wall SDK's Receiver: the app's callback for points earned from an
// offer (retrieve) and for an offer that failed (finalizeOnError). The Factory stand-in never
// calls it, as it has no offers.
package net.metaps.sdk;

public interface Receiver {
	boolean retrieve(int point, Offer offer);

	boolean finalizeOnError(Offer offer);
}

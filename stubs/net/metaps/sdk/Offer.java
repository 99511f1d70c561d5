// Stand-in for the metaps offer-wall SDK's Offer: one offer handed to a Receiver. The app reads
// nothing from it, so it holds nothing.
package net.metaps.sdk;

public class Offer {
}

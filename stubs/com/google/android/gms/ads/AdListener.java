// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), not served by any
// registry: hears a banner's events.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the library's AdListener also has onAdFailedToLoad, onAdClosed and
 * others.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}

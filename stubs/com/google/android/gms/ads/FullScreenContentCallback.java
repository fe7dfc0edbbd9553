// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads), not
// served by any registry: hears a shown interstitial's events.
package com.google.android.gms.ads;

/**
 * Only two events exist here; the library's callback also has onAdShowedFullScreenContent,
 * onAdClicked and onAdImpression.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}

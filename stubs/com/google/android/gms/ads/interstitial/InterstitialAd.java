// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial), not
// served by any registry: loads at once and is dismissed as soon as it is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    /** Reports the loaded ad later on the main looper. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // Never fails and ignores the ad unit id, unlike the library's load.
        handler.post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports the dismissal later on the main looper. */
    public void show(Activity activity) {
        handler.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}

// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), not served by any registry:
// a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as given (dp): 90 dp high from 728 dp wide, 50 dp high below. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // This fixed width rule differs from the library, which sizes the height from the device's
        // screen, never below 50 dp.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}

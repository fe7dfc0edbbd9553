// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), not served by any
// registry: the stand-in ads need no set-up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, where the library's initialize starts the SDK.
     */
    public static void initialize(Context context) {
    }
}

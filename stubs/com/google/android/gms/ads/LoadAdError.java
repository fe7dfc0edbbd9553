// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads), not served by any
// registry: a load failure; the stand-in ads never fail.
package com.google.android.gms.ads;

/**
 * Unlike the library's LoadAdError, this one has no response info.
 */
public class LoadAdError extends AdError {
}

// Stand-in for Google Mobile Ads' AdError (com.google.android.gms.ads), not served by any
// registry: a failure; the stand-in ads never fail.
package com.google.android.gms.ads;

/**
 * Unlike the library's AdError, this one has no code, message or domain.
 */
public class AdError {
}

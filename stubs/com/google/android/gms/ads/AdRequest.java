// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), not served by any
// registry: an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * Builds a request with no settings; the library's Builder also takes keywords and a
         * content URL.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

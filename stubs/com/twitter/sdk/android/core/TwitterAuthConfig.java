// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android.core), not served by any
// registry: the app's consumer key and secret, unused since no server is asked.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /**
     * Keeps neither value; Twitter Kit's TwitterAuthConfig stores them and rejects null ones.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}

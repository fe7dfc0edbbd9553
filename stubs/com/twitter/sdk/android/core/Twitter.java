// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core), not served by any registry:
// keeps the app's config. The timelines need no setup: they read the store named by the
// "twitter.store" system property on each request (see tweetui.TweetStore).
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        // Only stores the config; Twitter Kit's initialize also builds the shared Twitter
        // instance.
        Twitter.config = config;
    }
}

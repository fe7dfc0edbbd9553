// Stand-in for Twitter Kit's TweetUtils (com.twitter.sdk.android.tweetui), not served by any
// registry: looks one post up by id in the store named by the "twitter.store" system property
// (see TweetStore); a missing post answers failure.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.NoSuchElementException;

public class TweetUtils {
    public static void loadTweet(long tweetId, Callback<Tweet> cb) {
        TweetStore.answer(() -> {
            for (Tweet t : TweetStore.read()) {
                if (t.getId() == tweetId) return t;
            }
            throw new NoSuchElementException("No post with id " + tweetId);
        }, cb);
    }
}

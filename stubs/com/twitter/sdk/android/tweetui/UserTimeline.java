// Stand-in for Twitter Kit's UserTimeline (com.twitter.sdk.android.tweetui), not served by any
// registry: one user's posts from the store named by the "twitter.store" system property (see
// TweetStore), newest first (id descending), at most maxItemsPerRequest per page.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class UserTimeline {
    private final long userId;
    private final int maxItems;

    UserTimeline(long userId, int maxItems) {
        this.userId = userId;
        this.maxItems = maxItems;
    }

    /** Answers the user's posts with id below maxId. */
    public void previous(long maxId, Callback<TimelineResult<Tweet>> cb) {
        // Leaves out the post whose id is maxId; Twitter Kit's previous, sending it as max_id,
        // includes that post.
        TweetStore.answer(() -> page(Long.MIN_VALUE, maxId), cb);
    }

    /** Answers the user's posts with id above sinceId. */
    public void next(long sinceId, Callback<TimelineResult<Tweet>> cb) {
        TweetStore.answer(() -> page(sinceId, Long.MAX_VALUE), cb);
    }

    private TimelineResult<Tweet> page(long above, long below) throws Exception {
        List<Tweet> items = new ArrayList<>();
        for (Tweet t : TweetStore.read()) {
            if (t.user.getId() == userId && t.getId() > above && t.getId() < below) items.add(t);
        }
        items.sort((a, b) -> Long.compare(b.getId(), a.getId()));
        return new TimelineResult<>(new ArrayList<>(items.subList(0, Math.min(maxItems, items.size()))));
    }

    public static class Builder {
        private long userId;
        /**
         * Starts at 0, which gives empty pages; Twitter Kit's Builder defaults to 30.
         */
        private int maxItems;

        public Builder userId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder maxItemsPerRequest(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(userId, maxItems);
        }
    }
}

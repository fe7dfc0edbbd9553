// Stand-in for Twitter Kit's TimelineResult (com.twitter.sdk.android.tweetui), not served by any
// registry: one page of a timeline, newest first.
package com.twitter.sdk.android.tweetui;

import java.util.List;

public class TimelineResult<T> {
    /**
     * Has no timelineCursor, unlike Twitter Kit's TimelineResult.
     */
    public final List<T> items;

    TimelineResult(List<T> items) {
        this.items = items;
    }
}

// Stand-in for the Twitter server behind Twitter Kit (com.twitter.sdk.android), which no registry
// serves and which cannot be reached here: the posts are a JSON array in Twitter's own shape of a
// post (see stubs/timeline-sample.json), in the file named by the system property "twitter.store".
// The file is read anew on each request; the answer comes later on the main thread. An unset
// property, a missing or unreadable file, or a missing post answers failure.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class TweetStore {
    static final String PROPERTY = "twitter.store";

    static List<Tweet> read() throws Exception {
        String path = System.getProperty(PROPERTY);
        if (path == null) throw new IllegalStateException("System property " + PROPERTY + " is not set");
        JSONArray posts = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        List<Tweet> tweets = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) tweets.add(new Tweet(posts.getJSONObject(i)));
        return tweets;
    }

    static <T> void answer(Callable<T> request, Callback<T> cb) {
        // The file is read and parsed on the main thread inside this post, where Twitter Kit does
        // its network work off the main thread and only calls back there.
        new Handler(Looper.getMainLooper()).post(() -> {
            T data;
            try {
                data = request.call();
            } catch (Exception e) {
                cb.failure(new TwitterException("Request failed: " + e, e));
                return;
            }
            cb.success(new Result<>(data));
        });
    }
}

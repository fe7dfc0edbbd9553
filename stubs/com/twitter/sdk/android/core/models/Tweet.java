// Stand-in for Twitter Kit's Tweet (com.twitter.sdk.android.core.models), not served by any
// registry: one post, read from Twitter's JSON shape of a post.
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Tweet {
    private final long id;
    public final String createdAt;
    public final String text;
    public final User user;
    public final TweetEntities entities;

    public Tweet(JSONObject o) throws JSONException {
        // A missing id, created_at, text or user throws JSONException here; Twitter Kit's Gson
        // parsing leaves such fields null or 0.
        id = o.getLong("id");
        createdAt = o.getString("created_at");
        text = o.getString("text");
        user = new User(o.getJSONObject("user"));
        JSONObject e = o.optJSONObject("entities");
        entities = new TweetEntities(e != null ? e : new JSONObject());
    }

    public long getId() {
        return id;
    }
}

// Stand-in for Twitter Kit's TweetEntities (com.twitter.sdk.android.core.models), not served by
// any registry: a post's JSON "entities"; each list is empty when absent.
package com.twitter.sdk.android.core.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TweetEntities {
    /**
     * Callers can change these lists, unlike Twitter Kit's unmodifiable ones; its hashtags and
     * symbols lists are absent here.
     */
    public final List<MentionEntity> userMentions = new ArrayList<>();
    public final List<MediaEntity> media = new ArrayList<>();
    public final List<UrlEntity> urls = new ArrayList<>();

    TweetEntities(JSONObject o) throws JSONException {
        JSONArray a = array(o, "user_mentions");
        for (int i = 0; i < a.length(); i++) userMentions.add(new MentionEntity(a.getJSONObject(i)));
        a = array(o, "media");
        for (int i = 0; i < a.length(); i++) media.add(new MediaEntity(a.getJSONObject(i)));
        a = array(o, "urls");
        for (int i = 0; i < a.length(); i++) urls.add(new UrlEntity(a.getJSONObject(i)));
    }

    static JSONArray array(JSONObject o, String name) {
        JSONArray a = o.optJSONArray(name);
        return a != null ? a : new JSONArray();
    }
}

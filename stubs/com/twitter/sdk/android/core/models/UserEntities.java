// Stand-in for Twitter Kit's UserEntities (com.twitter.sdk.android.core.models), not served by
// any registry: a profile's JSON "entities"; url is null when the profile has no link.
package com.twitter.sdk.android.core.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserEntities {
    /**
     * Only url exists; Twitter Kit's UserEntities also has description, for the links in the
     * profile text.
     */
    public final UrlEntities url;

    UserEntities(JSONObject o) throws JSONException {
        JSONObject u = o.optJSONObject("url");
        url = u != null ? new UrlEntities(u) : null;
    }

    public static class UrlEntities {
        public final List<UrlEntity> urls = new ArrayList<>();

        UrlEntities(JSONObject o) throws JSONException {
            JSONArray a = TweetEntities.array(o, "urls");
            for (int i = 0; i < a.length(); i++) urls.add(new UrlEntity(a.getJSONObject(i)));
        }
    }
}

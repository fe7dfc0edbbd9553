// Stand-in for Twitter Kit's User (com.twitter.sdk.android.core.models), not served by any
// registry: the poster of a post (JSON "user"); absent or null texts stay null.
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private final long id;
    public final String profileImageUrlHttps;
    public final String profileBannerUrl;
    public final String description;
    public final String location;
    public final UserEntities entities;

    public User(JSONObject o) throws JSONException {
        // A missing id throws here, where Twitter Kit's Gson parsing leaves 0; fields such as name
        // are absent.
        id = o.getLong("id");
        profileImageUrlHttps = text(o, "profile_image_url_https");
        profileBannerUrl = text(o, "profile_banner_url");
        description = text(o, "description");
        location = text(o, "location");
        JSONObject e = o.optJSONObject("entities");
        entities = new UserEntities(e != null ? e : new JSONObject());
    }

    private static String text(JSONObject o, String name) throws JSONException {
        return o.isNull(name) ? null : o.getString(name);
    }

    public long getId() {
        return id;
    }
}

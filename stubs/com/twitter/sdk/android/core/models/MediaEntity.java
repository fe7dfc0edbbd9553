// Stand-in for Twitter Kit's MediaEntity (com.twitter.sdk.android.core.models), not served by any
// registry: an image of a post (JSON "media" entry).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaEntity {
    public final String mediaUrlHttps;

    MediaEntity(JSONObject o) throws JSONException {
        // A missing media_url_https throws here; Twitter Kit's Gson parsing leaves it null.
        mediaUrlHttps = o.getString("media_url_https");
    }
}

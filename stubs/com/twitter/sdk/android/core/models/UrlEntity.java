// Stand-in for Twitter Kit's UrlEntity (com.twitter.sdk.android.core.models), not served by any
// registry: a link of a post or profile (JSON "urls" entry).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlEntity {
    public final String expandedUrl;
    public final String displayUrl;

    UrlEntity(JSONObject o) throws JSONException {
        // A missing expanded_url or display_url throws here; Twitter Kit's Gson parsing leaves it
        // null.
        expandedUrl = o.getString("expanded_url");
        displayUrl = o.getString("display_url");
    }
}

// Stand-in for Twitter Kit's MentionEntity (com.twitter.sdk.android.core.models), not served by
// any registry: a handle named in a post (JSON "user_mentions" entry).
package com.twitter.sdk.android.core.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MentionEntity {
    public final String screenName;

    MentionEntity(JSONObject o) throws JSONException {
        // A missing screen_name throws here; Twitter Kit's Gson parsing leaves it null.
        screenName = o.getString("screen_name");
    }
}

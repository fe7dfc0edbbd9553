// Stand-in for Twitter Kit's TwitterConfig (com.twitter.sdk.android.core), not served by any
// registry: the settings handed to Twitter.initialize.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    TwitterAuthConfig authConfig;
    boolean debug;

    public static class Builder {
        private final TwitterConfig config = new TwitterConfig();

        /**
         * Ignores the context, which Twitter Kit's Builder requires to be non-null.
         */
        public Builder(Context context) {
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            config.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return config;
        }
    }
}

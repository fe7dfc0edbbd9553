// Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android.core), not served by any
// registry: the reason a request failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}

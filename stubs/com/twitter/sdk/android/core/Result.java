// Stand-in for Twitter Kit's Result (com.twitter.sdk.android.core), not served by any registry:
// the data of a successful answer.
package com.twitter.sdk.android.core;

/**
 * Holds only data; Twitter Kit's Result also carries the HTTP response.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

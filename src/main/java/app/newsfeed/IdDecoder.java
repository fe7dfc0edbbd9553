/*
 * Passes the stored r_id through unchanged. The context argument is accepted but not kept.
 */
package app.newsfeed;

import android.content.Context;

/**
 * Turns a stored r_id into the source's numeric user id. The database stores the id as plain
 * digits, so it is returned as it is.
 */
public class IdDecoder {

    public IdDecoder(Context context) {
    }

    public String decode(String storedId) {
        return storedId;
    }
}

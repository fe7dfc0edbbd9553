// Stand-in for the Crashlytics logger that app.analytics names d2.f_2 (outside code, not served by
// any registry): writes to the Android log.
package d2;

import android.util.Log;

public class f_2 {

    private static final f_2 logger = new f_2();

    public static f_2 f() {
        return logger;
    }

    /** Debug. */
    public void b(String message) {
        Log.d("Analytics", message);
    }

    /** Verbose. */
    public void i(String message) {
        Log.v("Analytics", message);
    }

    /** Warning. */
    public void k(String message) {
        Log.w("Analytics", message);
    }
}

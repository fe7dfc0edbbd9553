// Stand-in for the Crashlytics logger (com.google.firebase.crashlytics.internal.Logger of
// firebase-crashlytics, whose whole SDK is replaced here): writes to the Android log.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {

    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void d(String message) {
        // Logs at every level under the tag "Analytics", unlike the library's Logger, whose tag is
        // "FirebaseCrashlytics".
        Log.d("Analytics", message);
    }

    public void v(String message) {
        Log.v("Analytics", message);
    }

    public void w(String message) {
        Log.w("Analytics", message);
    }
}

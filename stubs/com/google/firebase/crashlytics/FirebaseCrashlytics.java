// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics; the real SDK needs a Firebase
// project and its servers): keeps the custom crash keys in memory.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, Object> customKeys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCustomKey(String key, int value) {
        // The key stays in this map and reaches no crash report, unlike the library.
        customKeys.put(key, value);
    }
}

// Stand-in for the Crashlytics event logger interface (firebase-crashlytics, whose whole SDK is
// replaced here): takes an analytics event.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}

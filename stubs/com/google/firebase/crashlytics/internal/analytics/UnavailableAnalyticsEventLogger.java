// Stand-in for the event logger in place before the analytics connector arrives
// (firebase-crashlytics, whose whole SDK is replaced here): drops the events.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
    }
}

// Stand-in for the Crashlytics event receiver interface (firebase-crashlytics, whose whole SDK is
// replaced here): hears an analytics event.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}

// Stand-in for the Crashlytics live event logger (firebase-crashlytics, whose whole SDK is replaced
// here): sends each event through the Crashlytics-origin logger and waits, up to the timeout,
// until the "clx" listener hears that event back.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlockingAnalyticsEventLogger implements AnalyticsEventLogger, AnalyticsEventReceiver {

    private final CrashlyticsOriginAnalyticsEventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    private volatile String pendingName;
    private volatile CountDownLatch heard;

    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public synchronized void logEvent(String name, Bundle params) {
        pendingName = name;
        heard = new CountDownLatch(1);
        logger.logEvent(name, params);
        try {
            heard.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        heard = null;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        CountDownLatch latch = heard;
        // Any event with the pending name releases the wait; the library's
        // BlockingAnalyticsEventLogger releases it only on the "_ae" event.
        if (latch != null && name.equals(pendingName)) latch.countDown();
    }
}

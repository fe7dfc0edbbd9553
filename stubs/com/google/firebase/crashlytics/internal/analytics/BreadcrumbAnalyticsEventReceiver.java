// Stand-in for the Crashlytics breadcrumb receiver (firebase-crashlytics, whose whole SDK is
// replaced here): turns each analytics event it hears into a breadcrumb, the event's name and its
// params as key=value, for every registered handler.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BreadcrumbAnalyticsEventReceiver implements BreadcrumbSource, AnalyticsEventReceiver {

    private final List<BreadcrumbHandler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        // The breadcrumb is plain "name key=value" text; the library's receiver writes the event
        // as JSON after a "$A$:" prefix.
        StringBuilder breadcrumb = new StringBuilder(name);
        for (String key : params.keySet()) breadcrumb.append(' ').append(key).append('=').append(params.get(key));
        for (BreadcrumbHandler handler : handlers) handler.handleBreadcrumb(breadcrumb.toString());
    }
}

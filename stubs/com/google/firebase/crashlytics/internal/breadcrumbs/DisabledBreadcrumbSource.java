// Stand-in for the breadcrumb source in place before the analytics connector arrives
// (firebase-crashlytics, whose whole SDK is replaced here): takes handlers and does nothing with
// them.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public class DisabledBreadcrumbSource implements BreadcrumbSource {
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
    }
}

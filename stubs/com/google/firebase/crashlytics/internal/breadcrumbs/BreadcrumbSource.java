// Stand-in for the Crashlytics breadcrumb source interface (firebase-crashlytics, whose whole SDK
// is replaced here): takes breadcrumb handlers.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbSource {
    void registerBreadcrumbHandler(BreadcrumbHandler handler);
}

// Stand-in for the Crashlytics breadcrumb handler interface (firebase-crashlytics, whose whole SDK
// is replaced here): takes a breadcrumb.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public interface BreadcrumbHandler {
    void handleBreadcrumb(String breadcrumb);
}

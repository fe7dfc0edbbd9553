/*
 * Bridges an analytics connector that may arrive later to breadcrumb handlers and event logging
 * that callers need right away. Until the deferred provider delivers the connector, the initial
 * registrar and sink stay in use. Handlers added while the registrar is a DisabledBreadcrumbSource
 * are also queued. onConnectorAvailable registers an AnalyticsMessageListener, replays the queued
 * handlers onto a live breadcrumb receiver, and swaps in the live registrar and sink under the
 * object's lock. The lambdas from getEventForwarder and getListenerRegistrar read the fields on
 * each call, so they follow the swap.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeferredAnalytics {

    private final Deferred<AnalyticsConnector> connectorProvider;
    /**
     * Volatile because it is replaced from the connector callback while other threads may read it.
     */
    private volatile BreadcrumbSource registrar;

    @GuardedBy("this")
    private final List<BreadcrumbHandler> pendingListeners;

    /**
     * Volatile so forwardEvent, which takes no lock, sees the sink set in onConnectorAvailable.
     */
    private volatile AnalyticsEventLogger eventSink;

    public DeferredAnalytics(Deferred<AnalyticsConnector> connectorProvider) {
        // Starts with a breadcrumb source and a logger that do nothing until the connector
        // arrives.
        this(connectorProvider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    private void subscribeWhenAvailable() {
        connectorProvider.whenAvailable(connectorProvider -> onConnectorAvailable(connectorProvider));
    }

    private void forwardEvent(String name, Bundle params) {
        // No lock is taken. Events logged before the swap go to whatever initial sink the
        // constructor received.
        eventSink.logEvent(name, params);
    }

    private void addListener(BreadcrumbHandler listener) {
        synchronized (this) {
            // While the initial DisabledBreadcrumbSource registrar is in place, listeners are also
            // queued so they can be moved to the live registrar later. The current registrar gets
            // them either way.
            if (registrar instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }
            registrar.registerBreadcrumbHandler(listener);
        }
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> analyticsConnectorProvider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        final AnalyticsConnector connector = analyticsConnectorProvider.get();
        final CrashlyticsOriginAnalyticsEventLogger analyticsWrapper = new CrashlyticsOriginAnalyticsEventLogger(connector);
        final AnalyticsMessageListener listener = new AnalyticsMessageListener();

        // registerListener returns null when both origin registrations fail. The registrar and
        // sink then keep their initial values, and queued handlers are never replayed.
        if (registerListener(connector, listener) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            final BreadcrumbAnalyticsEventReceiver analyticsListener = new BreadcrumbAnalyticsEventReceiver();
            // Crashlytics-origin events are logged through the connector with that origin, wrapped
            // in a blocking logger limited to 500 milliseconds.
            final BlockingAnalyticsEventLogger crashlyticsListener = new BlockingAnalyticsEventLogger(analyticsWrapper, 500, TimeUnit.MILLISECONDS);
            // This uses the same lock as addListener. A handler added concurrently is either
            // queued before this replay or registered on the new receiver after the swap, so it
            // reaches the live receiver once.
            synchronized (DeferredAnalytics.this) {
                for (BreadcrumbHandler pendingListener : pendingListeners) {
                    analyticsListener.registerBreadcrumbHandler(pendingListener);
                }

                // The listener was already registered with the connector, so events that arrive
                // before these setters run find null receivers and are dropped.
                listener.setAnalyticsListener(analyticsListener);
                listener.setCrashlyticsListener(crashlyticsListener);
                DeferredAnalytics.this.registrar = analyticsListener;
                DeferredAnalytics.this.eventSink = crashlyticsListener;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static AnalyticsConnector.AnalyticsConnectorHandle registerListener(
            @NonNull final AnalyticsConnector connector, @NonNull final AnalyticsMessageListener listener) {
        // First we try to register with the Crashlytics origin string.
        AnalyticsConnector.AnalyticsConnectorHandle handle = connector.registerAnalyticsConnectorListener("clx", listener);
        if (handle != null) {
            return handle;
        }

        // We were unable to register with the Crashlytics origin string, trying CRASH origin string.
        Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
        // This is the fallback origin. A non-null handle here only adds a warning; the listener
        // works the same way.
        handle = connector.registerAnalyticsConnectorListener("crash", listener);

        if (handle != null) {
            Logger.getLogger()
                    .w(
                            "A new version of the Google Analytics for Firebase SDK is now available. For"
                                    + " improved performance and compatibility with Crashlytics, please update to the"
                                    + " latest version.");
        }
        return handle;
    }

    public AnalyticsEventLogger getEventForwarder() {
        // The lambda reads eventSink at call time, so a forwarder taken before the connector
        // arrives later logs to the live sink.
        return (name, params) -> forwardEvent(name, params);
    }

    public BreadcrumbSource getListenerRegistrar() {
        // Each call goes through addListener at call time, so the current registrar and queueing
        // rule apply.
        return listener -> addListener(listener);
    }

    public DeferredAnalytics(
            Deferred<AnalyticsConnector> connectorProvider, @NonNull BreadcrumbSource registrar,
            @NonNull AnalyticsEventLogger eventSink) {
        this.connectorProvider = connectorProvider;
        this.registrar = registrar;
        this.pendingListeners = new ArrayList<>();
        this.eventSink = eventSink;
        // Subscribing comes last because the callback can run during this call when the connector
        // is already present, and it needs every field set.
        subscribeWhenAvailable();
    }
}

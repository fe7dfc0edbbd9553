package app.analytics;

import android.os.Bundle;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import e2.f_2;

import f2.b_2;
import f2.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import w2.a_2;

/**
 * Gives out a registrar and an event forwarder that work at once. Calls go to the initial
 * registrar and sink until the connector arrives, then to the live listeners.
 */
public class DeferredAnalytics {

    private final a_2<y1.a_2> connectorProvider;
    /**
     * Volatile because the connector callback replaces it while other threads may read it.
     */
    private volatile b_2 registrar;

    @GuardedBy("this")
    private final List<f2.a_2> pendingListeners;

    private volatile e2.a_2 eventSink;

    public DeferredAnalytics(a_2<y1.a_2> connectorProvider) {
        this(connectorProvider, new c_2(), new f_2());
    }

    private void subscribeWhenAvailable() {
        connectorProvider.a(connectorProvider -> onConnectorAvailable(connectorProvider));
    }

    private void forwardEvent(String name, Bundle params) {
        eventSink.a(name, params);
    }

    private void addListener(f2.a_2 listener) {
        synchronized (this) {
            // While the initial c_2 registrar is in place, listeners are also queued so they can
            // be moved to the live registrar later. The current registrar gets them either way.
            if (registrar instanceof c_2) {
                pendingListeners.add(listener);
            }
            registrar.a(listener);
        }
    }

    private void onConnectorAvailable(w2.b_2<y1.a_2> analyticsConnectorProvider) {
        d2.f_2.f().b("AnalyticsConnector now available.");
        final y1.a_2 connector = analyticsConnectorProvider.get();
        final e2.e_2 analyticsWrapper = new e2.e_2(connector);
        final AnalyticsMessageListener listener = new AnalyticsMessageListener();

        // On failure the registrar and sink stay as they were.
        if (registerListener(connector, listener) != null) {
            d2.f_2.f().b("Registered Firebase Analytics listener.");
            final e2.d_2 analyticsListener = new e2.d_2();
            final e2.c_2 crashlyticsListener = new e2.c_2(analyticsWrapper, 500, TimeUnit.MILLISECONDS);
            // Same lock as addListener, so no listener added between draining the queue and
            // swapping the registrar is lost.
            synchronized (DeferredAnalytics.this) {
                for (f2.a_2 pendingListener : pendingListeners) {
                    analyticsListener.a(pendingListener);
                }

                listener.setAnalyticsListener(analyticsListener);
                listener.setCrashlyticsListener(crashlyticsListener);
                DeferredAnalytics.this.registrar = analyticsListener;
                DeferredAnalytics.this.eventSink = crashlyticsListener;
            }
        } else {
            d2.f_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static y1.a_2.a_3 registerListener(
            @NonNull final y1.a_2 connector, @NonNull final AnalyticsMessageListener listener) {
        // First we try to register with the Crashlytics origin string.
        y1.a_2.a_3 handle = connector.b("clx", listener);
        if (handle != null) {
            return handle;
        }

        // We were unable to register with the Crashlytics origin string, trying CRASH origin string.
        d2.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
        handle = connector.b("crash", listener);

        if (handle != null) {
            d2.f_2.f()
                    .k(
                            "A new version of the Google Analytics for Firebase SDK is now available. For"
                                    + " improved performance and compatibility with Crashlytics, please update to the"
                                    + " latest version.");
        }
        return handle;
    }

    public e2.a_2 getEventForwarder() {
        // Reads eventSink on every call, so a forwarder taken early switches to the live sink once
        // it is set.
        return (name, params) -> forwardEvent(name, params);
    }

    public b_2 getListenerRegistrar() {
        // Reads registrar on every call, so a registrar taken early uses the live one once it is
        // set.
        return listener -> addListener(listener);
    }

    public DeferredAnalytics(
            a_2<y1.a_2> connectorProvider, @NonNull b_2 registrar,
            @NonNull e2.a_2 eventSink) {
        this.connectorProvider = connectorProvider;
        this.registrar = registrar;
        this.pendingListeners = new ArrayList<>();
        this.eventSink = eventSink;
        // Subscribes last because the callback may run at once and read every field.
        subscribeWhenAvailable();
    }
}

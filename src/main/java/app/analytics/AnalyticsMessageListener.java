package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import d2.f_2;

import e2.b_2;

import java.util.Locale;

import y1.a_2;

/**
 * Unpacks connector messages and routes them by origin: "clx" to the crashlytics listener, all
 * others to the analytics listener.
 */
class AnalyticsMessageListener implements a_2.b_2 {

    private b_2 analyticsListener;
    private b_2 crashlyticsListener;

    private static void dispatchEvent(@Nullable b_2 listener, @NonNull String name,
                                      @NonNull Bundle extras) {
        // Events arriving before a listener is set are dropped.
        if(listener == null) return;
        listener.onEvent(name, extras);
    }

    private void routeEvent(@NonNull String name, @NonNull Bundle extras) {
        // The origin is read from the params bundle, not the outer extras.
        String origin = extras.getString("_o");

        if("clx".equals(origin)) {
            dispatchEvent(crashlyticsListener, name, extras);
            return;
        }

        dispatchEvent(analyticsListener, name, extras);
    }

    @Override
    public void a(int eventType, @Nullable Bundle extras) {
        f_2.f()
                .i(
                        String.format(
                                Locale.US,
                                "Analytics listener received message. ID: %d, Extras: %s",
                                eventType,
                                extras));

        if (extras == null) {
            return;
        }

        String eventName = extras.getString("name");
        // Messages without a name are ignored.
        if(eventName == null) return;

        Bundle params = extras.getBundle("params");

        if(params == null){
            // Missing params become an empty Bundle, so listeners never receive null.
            params = new Bundle();
            routeEvent(eventName, params);
        }else {
            routeEvent(eventName, params);
        }
    }

    public void setAnalyticsListener(@Nullable b_2 listener) {
        analyticsListener = listener;
    }

    public void setCrashlyticsListener(@Nullable b_2 listener) {
        crashlyticsListener = listener;
    }
}

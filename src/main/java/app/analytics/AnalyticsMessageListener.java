/*
 * Receives analytics connector messages, takes the event name and parameter bundle from each
 * message's extras, and passes the event to one of two receivers. The choice depends on the "_o"
 * origin parameter: "clx" goes to the Crashlytics receiver and anything else goes to the analytics
 * receiver. Either receiver may still be null, and then the event is dropped.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

class AnalyticsMessageListener implements AnalyticsConnector.AnalyticsConnectorListener {

    private AnalyticsEventReceiver analyticsListener;
    private AnalyticsEventReceiver crashlyticsListener;

    private static void dispatchEvent(@Nullable AnalyticsEventReceiver listener, @NonNull String name,
                                      @NonNull Bundle extras) {
        // A receiver that has not been set yet means the event is discarded without notice.
        if(listener == null) return;
        listener.onEvent(name, extras);
    }

    private void routeEvent(@NonNull String name, @NonNull Bundle extras) {
        // "_o" is read from the params bundle, not from the outer message, so params holding
        // "_o"="clx" go to crashlyticsListener.
        String origin = extras.getString("_o");

        if("clx".equals(origin)) {
            dispatchEvent(crashlyticsListener, name, extras);
            return;
        }

        dispatchEvent(analyticsListener, name, extras);
    }

    @Override
    public void onMessageTriggered(int eventType, @Nullable Bundle extras) {
        Logger.getLogger()
                .v(
                        String.format(
                                Locale.US,
                                "Analytics listener received message. ID: %d, Extras: %s",
                                eventType,
                                extras));

        if (extras == null) {
            return;
        }

        String eventName = extras.getString("name");
        // Messages without a "name" string carry no event, so they are logged and then ignored.
        if(eventName == null) return;

        Bundle params = extras.getBundle("params");

        // A missing params bundle becomes an empty one, so receivers never get null extras. Such
        // events have no "_o" and always go to analyticsListener.
        if(params == null){
            params = new Bundle();
            routeEvent(eventName, params);
        }else {
            routeEvent(eventName, params);
        }
    }

    public void setAnalyticsListener(@Nullable AnalyticsEventReceiver listener) {
        analyticsListener = listener;
    }

    public void setCrashlyticsListener(@Nullable AnalyticsEventReceiver listener) {
        crashlyticsListener = listener;
    }
}

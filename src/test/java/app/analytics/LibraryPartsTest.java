/*
 * Runs under Robolectric to test the analytics wiring of DeferredAnalytics and
 * AnalyticsMessageListener through two fakes. Heard records what it receives as strings and keeps
 * the bundles. Connector echoes every logged event to each registered listener with the origin
 * added. A "spy" listener on the connector shows which origins events were logged under. Other
 * tests check that LifecycleFragment hands a held result to its target once after resume, and that
 * ColorIds and DimenIds resolve to the same resources as R.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.fragment.LifecycleFragment;
import app.res.ids.ColorIds;
import app.res.ids.DimenIds;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.inject.Deferred;

import elrinix.ana.newscenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The library parts no screen uses: DeferredAnalytics with AnalyticsMessageListener,
 * LifecycleFragment and the pinned resource ids; then the routing by origin and the switch to
 * the live parts.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** Records "name" or "name:origin" of what it hears, and the breadcrumbs it is handed. */
    private static class Heard implements AnalyticsEventReceiver, BreadcrumbHandler, AnalyticsEventLogger,
            AnalyticsConnector.AnalyticsConnectorListener {
        final List<String> events = new ArrayList<>();
        final List<Bundle> params = new ArrayList<>();

        @Override
        public void onEvent(String name, Bundle bundle) {
            logEvent(name, bundle);
        }

        @Override
        public void logEvent(String name, Bundle bundle) {
            params.add(bundle);
            // A null bundle would throw here. The routing test relies on the listener always
            // passing a bundle, even when the message had none.
            events.add(bundle.containsKey("_o") ? name + ":" + bundle.getString("_o") : name);
        }

        @Override
        public void onMessageTriggered(int eventType, Bundle extras) {
            // Unpacks the {"name", "params"} shape that Connector and the message helper build,
            // and feeds it back into logEvent.
            logEvent(extras.getString("name"), extras.getBundle("params"));
        }

        @Override
        public void handleBreadcrumb(String breadcrumb) {
            // Breadcrumbs are stored verbatim, so the expected strings in the switch test are
            // exactly what DeferredAnalytics handed over.
            events.add(breadcrumb);
        }
    }

    /**
     * An analytics connector with one listener per origin: each logged event goes back to every
     * listener as a message {"name", "params"} whose params carry the origin under "_o".
     */
    private static class Connector implements AnalyticsConnector {
        final Map<String, AnalyticsConnectorListener> listeners = new LinkedHashMap<>();

        @Override
        public AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
            // A second registration for a taken origin returns null. The fallback test uses this
            // to make "clx" and then "crash" unavailable.
            if (listeners.containsKey(origin)) return null;
            listeners.put(origin, listener);
            return new AnalyticsConnectorHandle() {
                @Override public void unregister() {}
                @Override public void registerEventNames(Set<String> names) {}
                @Override public void unregisterEventNames() {}
            };
        }

        @Override
        public void logEvent(String origin, String name, Bundle params) {
            // The copy keeps the caller's bundle free of the added "_o" key.
            Bundle withOrigin = new Bundle(params);
            withOrigin.putString("_o", origin);
            // Iterating a snapshot avoids ConcurrentModificationException if a listener registers
            // during delivery.
            for (AnalyticsConnectorListener listener : new ArrayList<>(listeners.values())) {
                listener.onMessageTriggered(1, message(name, withOrigin));
            }
        }

        @Override public void setUserProperty(String origin, String name, Object value) {}
        @Override public Map<String, Object> getUserProperties(boolean internal) { return null; }
        @Override public void setConditionalUserProperty(ConditionalUserProperty property) {}
        @Override public void clearConditionalUserProperty(String name, String clearEventName, Bundle params) {}
        @Override public List<ConditionalUserProperty> getConditionalUserProperties(String origin, String prefix) { return null; }
        @Override public int getMaxUserProperties(String origin) { return 0; }
    }

    /**
     * Leaves out "params" when it is null, which is how the routing test builds a message with no
     * params.
     */
    private static Bundle message(String name, Bundle params) {
        Bundle extras = new Bundle();
        extras.putString("name", name);
        if (params != null) extras.putBundle("params", params);
        return extras;
    }

    /**
     * A null origin gives an empty bundle without "_o", which the routing test uses for an event
     * with no origin.
     */
    private static Bundle origin(String origin) {
        Bundle params = new Bundle();
        if (origin != null) params.putString("_o", origin);
        return params;
    }

    @Test
    public void deferredAnalyticsSwitchesToTheLivePartsWhenTheConnectorArrives() {
        // Collecting the handler lets the test decide when the connector becomes available.
        List<Deferred.DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
        Connector connector = new Connector();
        Heard logged = new Heard();
        // The spy sees every event logged to the connector under any origin.
        connector.registerAnalyticsConnectorListener("spy", logged);
        DeferredAnalytics analytics = new DeferredAnalytics(waiting::add);
        AnalyticsEventLogger forwarder = analytics.getEventForwarder();
        BreadcrumbSource registrar = analytics.getListenerRegistrar();

        Heard early = new Heard();
        registrar.registerBreadcrumbHandler(early);
        // Logged before the connector arrives. The final check expects it never to reach the spy.
        forwarder.logEvent("dropped", new Bundle());
        // Hands over the connector, the point at which the switch is expected to happen.
        waiting.get(0).handle(() -> connector);
        Heard late = new Heard();
        // Registered after the switch, to show late handlers still receive breadcrumbs.
        registrar.registerBreadcrumbHandler(late);

        forwarder.logEvent("crash_event", new Bundle());
        connector.logEvent("fiam", "app_event", new Bundle());

        // Forwarded events go to the connector as "clx"; only other origins reach the listeners.
        assertEquals(Arrays.asList("crash_event:clx", "app_event:fiam"), logged.events);
        // Each handler gets only the fiam event, as a breadcrumb. The forwarded crash_event
        // carries origin clx and reaches neither.
        assertEquals(Arrays.asList("app_event _o=fiam"), early.events);
        assertEquals(Arrays.asList("app_event _o=fiam"), late.events);
    }

    @Test
    public void messagesAreRoutedByOrigin() {
        AnalyticsMessageListener listener = new AnalyticsMessageListener();
        // No listeners set yet: dropped.
        listener.onMessageTriggered(1, message("unheard", origin("clx")));

        // Listeners are only set now, so the earlier "unheard" message appears in neither list.
        Heard analytics = new Heard();
        Heard crashlytics = new Heard();
        listener.setAnalyticsListener(analytics);
        listener.setCrashlyticsListener(crashlytics);
        // Null extras and a null name are both expected to be ignored without adding anything.
        listener.onMessageTriggered(1, null);
        listener.onMessageTriggered(1, message(null, origin("clx")));
        Bundle clx = origin("clx");
        listener.onMessageTriggered(1, message("c", clx));
        listener.onMessageTriggered(1, message("crash", origin("crash")));
        listener.onMessageTriggered(1, message("none", origin(null)));
        listener.onMessageTriggered(1, message("bare", null));

        assertEquals(Arrays.asList("c:clx"), crashlytics.events);
        // The params bundle is passed on as the same instance, not copied.
        assertSame(clx, crashlytics.params.get(0));
        // Every origin other than "clx", including "crash", a missing origin and missing params,
        // goes to the analytics listener.
        assertEquals(Arrays.asList("crash:crash", "none", "bare"), analytics.events);
        // The third analytics entry is "bare", whose message had no params, yet it arrived with an
        // empty bundle.
        assertTrue(analytics.params.get(2).isEmpty());
    }

    @Test
    public void registrationFallsBackToCrashOriginAndKeepsInitialPartsWhenRefused() {
        // "clx" already taken: registered under "crash", and the switch still happens.
        Connector connector = new Connector();
        connector.registerAnalyticsConnectorListener("clx", new Heard());
        Heard logged = new Heard();
        connector.registerAnalyticsConnectorListener("spy", logged);
        // This handler runs at once, so the connector is available while DeferredAnalytics is
        // being built.
        DeferredAnalytics analytics = new DeferredAnalytics(handler -> handler.handle(() -> connector));
        Heard listener = new Heard();
        analytics.getListenerRegistrar().registerBreadcrumbHandler(listener);
        analytics.getEventForwarder().logEvent("forwarded", new Bundle());
        connector.logEvent("fiam", "shown", new Bundle());
        assertEquals(Arrays.asList("forwarded:clx", "shown:fiam"), logged.events);
        assertEquals(Arrays.asList("shown _o=fiam"), listener.events);

        // Both origins taken: the initial registrar and sink stay; a custom registrar gets its
        // listeners and a custom sink its events, and no listener is handed on.
        Connector full = new Connector();
        full.registerAnalyticsConnectorListener("clx", new Heard());
        full.registerAnalyticsConnectorListener("crash", new Heard());
        Heard fullLogged = new Heard();
        full.registerAnalyticsConnectorListener("spy", fullLogged);
        List<BreadcrumbHandler> registered = new ArrayList<>();
        Heard sink = new Heard();
        List<Deferred.DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
        // This constructor variant supplies its own registrar and sink in place of the defaults.
        DeferredAnalytics refused = new DeferredAnalytics(waiting::add, registered::add, sink);
        Heard pending = new Heard();
        refused.getListenerRegistrar().registerBreadcrumbHandler(pending);
        waiting.get(0).handle(() -> full);
        refused.getEventForwarder().logEvent("kept", new Bundle());
        full.logEvent("fiam", "shown", new Bundle());
        // The handler registered before the connector arrived reached the custom registrar and
        // stayed there.
        assertEquals(Arrays.asList(pending), registered);
        // "kept" has no origin suffix, so it went straight to the sink and never through the
        // connector.
        assertEquals(Arrays.asList("kept"), sink.events);
        assertEquals(Arrays.asList("shown:fiam"), fullLogged.events);
        assertTrue(pending.events.isEmpty());
    }

    /** The target of a LifecycleFragment's results. */
    public static class Target extends Fragment {
        /**
         * Results are recorded as "requestCode/resultCode/action" to show which request code the
         * target received.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode + "/" + resultCode + "/" + data.getAction());
        }
    }

    @Test
    public void lifecycleFragmentHandsAResultToItsTargetOnceAfterResume() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        Target target = new Target();
        LifecycleFragment fragment = new LifecycleFragment();
        // The target is added before the link is set, and 42 becomes the code the target sees.
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        fragment.setTargetFragment(target, 42);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "fragment").commitNow();

        Intent request = new Intent("pick");
        // Started with 7, but the target should receive 42, the target request code.
        fragment.startActivityForResult(request, 7);
        // Pausing first makes the result arrive while the fragment is not resumed.
        controller.pause();
        // Robolectric routes this result back to the fragment that started the request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
        assertTrue(target.results.isEmpty());

        controller.resume();
        // A second pause and resume checks that the result is delivered only once.
        controller.pause().resume();
        // RESULT_OK is -1, so the one expected entry reads "42/-1/picked".
        assertEquals(Arrays.asList("42/" + Activity.RESULT_OK + "/picked"), target.results);
    }

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Both the value and the entry name are compared, showing the pinned id is the same
        // resource and not just one with the same value.
        assertEquals(res.getColor(R.color.colorButton, null), res.getColor(ColorIds.colorButton, null));
        assertEquals("colorButton", res.getResourceEntryName(ColorIds.colorButton));
        assertEquals(res.getDimension(R.dimen.activity_horizontal_margin), res.getDimension(DimenIds.activityHorizontalMargin), 0f);
        assertEquals(res.getDimension(R.dimen.activity_vertical_margin), res.getDimension(DimenIds.activityVerticalMargin), 0f);
    }
}

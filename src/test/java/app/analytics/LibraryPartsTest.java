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

import elrinix.ana.newscenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 16, the library parts no screen uses: DeferredAnalytics with AnalyticsMessageListener,
 * LifecycleFragment and the pinned resource ids; then the routing by origin and the switch to
 * the live parts.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** Records "name" or "name:origin" of what it hears. */
    private static class Heard implements e2.b_2, f2.a_2, e2.a_2, y1.a_2.b_2 {
        final List<String> events = new ArrayList<>();
        final List<Bundle> params = new ArrayList<>();

        @Override
        public void onEvent(String name, Bundle bundle) {
            a(name, bundle);
        }

        @Override
        public void a(String name, Bundle bundle) {
            params.add(bundle);
            events.add(bundle.containsKey("_o") ? name + ":" + bundle.getString("_o") : name);
        }

        @Override
        public void a(int eventType, Bundle extras) {
            a(extras.getString("name"), extras.getBundle("params"));
        }
    }

    private static Bundle message(String name, Bundle params) {
        Bundle extras = new Bundle();
        extras.putString("name", name);
        if (params != null) extras.putBundle("params", params);
        return extras;
    }

    private static Bundle origin(String origin) {
        Bundle params = new Bundle();
        if (origin != null) params.putString("_o", origin);
        return params;
    }

    @Test
    public void deferredAnalyticsSwitchesToTheLivePartsWhenTheConnectorArrives() {
        w2.a_2<y1.a_2> provider = new w2.a_2<>();
        y1.a_2 connector = new y1.a_2();
        Heard logged = new Heard();
        connector.b("spy", logged);
        DeferredAnalytics analytics = new DeferredAnalytics(provider);
        e2.a_2 forwarder = analytics.getEventForwarder();
        f2.b_2 registrar = analytics.getListenerRegistrar();

        Heard early = new Heard();
        registrar.a(early);
        forwarder.a("dropped", new Bundle());
        provider.b(() -> connector);
        Heard late = new Heard();
        registrar.a(late);

        forwarder.a("crash_event", new Bundle());
        connector.a("fiam", "app_event", new Bundle());

        // Forwarded events go to the connector as "clx"; only other origins reach the listeners.
        assertEquals(Arrays.asList("crash_event:clx", "app_event:fiam"), logged.events);
        assertEquals(Arrays.asList("app_event:fiam"), early.events);
        assertEquals(Arrays.asList("app_event:fiam"), late.events);
    }

    @Test
    public void messagesAreRoutedByOrigin() {
        AnalyticsMessageListener listener = new AnalyticsMessageListener();
        // No listeners set yet: dropped.
        listener.a(1, message("unheard", origin("clx")));

        Heard analytics = new Heard();
        Heard crashlytics = new Heard();
        listener.setAnalyticsListener(analytics);
        listener.setCrashlyticsListener(crashlytics);
        listener.a(1, null);
        listener.a(1, message(null, origin("clx")));
        Bundle clx = origin("clx");
        listener.a(1, message("c", clx));
        listener.a(1, message("crash", origin("crash")));
        listener.a(1, message("none", origin(null)));
        listener.a(1, message("bare", null));

        assertEquals(Arrays.asList("c:clx"), crashlytics.events);
        assertSame(clx, crashlytics.params.get(0));
        assertEquals(Arrays.asList("crash:crash", "none", "bare"), analytics.events);
        assertTrue(analytics.params.get(2).isEmpty());
    }

    @Test
    public void registrationFallsBackToCrashOriginAndKeepsInitialPartsWhenRefused() {
        // "clx" already taken: registered under "crash", and the switch still happens.
        y1.a_2 connector = new y1.a_2();
        connector.b("clx", new Heard());
        Heard logged = new Heard();
        connector.b("spy", logged);
        w2.a_2<y1.a_2> provider = new w2.a_2<>();
        provider.b(() -> connector);
        DeferredAnalytics analytics = new DeferredAnalytics(provider);
        Heard listener = new Heard();
        analytics.getListenerRegistrar().a(listener);
        analytics.getEventForwarder().a("forwarded", new Bundle());
        connector.a("fiam", "shown", new Bundle());
        assertEquals(Arrays.asList("forwarded:clx", "shown:fiam"), logged.events);
        assertEquals(Arrays.asList("shown:fiam"), listener.events);

        // Both origins taken: the initial registrar and sink stay; a custom registrar gets its
        // listeners and a custom sink its events, and no listener is handed on.
        y1.a_2 full = new y1.a_2();
        full.b("clx", new Heard());
        full.b("crash", new Heard());
        Heard fullLogged = new Heard();
        full.b("spy", fullLogged);
        List<f2.a_2> registered = new ArrayList<>();
        Heard sink = new Heard();
        w2.a_2<y1.a_2> fullProvider = new w2.a_2<>();
        DeferredAnalytics refused = new DeferredAnalytics(fullProvider, registered::add, sink);
        Heard pending = new Heard();
        refused.getListenerRegistrar().a(pending);
        fullProvider.b(() -> full);
        refused.getEventForwarder().a("kept", new Bundle());
        full.a("fiam", "shown", new Bundle());
        assertEquals(Arrays.asList(pending), registered);
        assertEquals(Arrays.asList("kept"), sink.events);
        assertEquals(Arrays.asList("shown:fiam"), fullLogged.events);
        assertTrue(pending.events.isEmpty());
    }

    /** The target of a LifecycleFragment's results. */
    public static class Target extends Fragment {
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
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        fragment.setTargetFragment(target, 42);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "fragment").commitNow();

        Intent request = new Intent("pick");
        fragment.startActivityForResult(request, 7);
        controller.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
        assertTrue(target.results.isEmpty());

        controller.resume();
        controller.pause().resume();
        assertEquals(Arrays.asList("42/" + Activity.RESULT_OK + "/picked"), target.results);
    }

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getColor(R.color.colorButton, null), res.getColor(ColorIds.colorButton, null));
        assertEquals("colorButton", res.getResourceEntryName(ColorIds.colorButton));
        assertEquals(res.getDimension(R.dimen.activity_horizontal_margin), res.getDimension(DimenIds.dimenOne), 0f);
        assertEquals(res.getDimension(R.dimen.activity_vertical_margin), res.getDimension(DimenIds.dimenTwo), 0f);
    }
}

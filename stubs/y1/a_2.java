// Stand-in for the analytics connector that app.analytics names y1.a_2 (outside code, not served
// by any registry): one listener per origin; each logged event goes back to every listener as a
// message {"name", "params"} whose params carry the origin under "_o".
package y1;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {

    public interface b_2 {
        void a(int eventType, Bundle extras);
    }

    /** Handle of a registered listener. */
    public static class a_3 {
    }

    private final Map<String, b_2> listeners = new LinkedHashMap<>();

    /** Registers the listener for the origin; null when that origin already has one. */
    public synchronized a_3 b(String origin, b_2 listener) {
        if (listeners.containsKey(origin)) return null;
        listeners.put(origin, listener);
        return new a_3();
    }

    /** Logs an event under the origin. */
    public void a(String origin, String name, Bundle params) {
        Bundle withOrigin = new Bundle(params);
        withOrigin.putString("_o", origin);
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putBundle("params", withOrigin);
        b_2[] current;
        synchronized (this) {
            current = listeners.values().toArray(new b_2[0]);
        }
        for (b_2 listener : current) listener.a(1, extras);
    }
}

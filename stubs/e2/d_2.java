// Stand-in for the live registrar that app.analytics names e2.d_2 (outside code, not served by any
// registry): passes each analytics event it hears to every registered f2.a_2.
package e2;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d_2 implements f2.b_2, b_2 {

    private final List<f2.a_2> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void a(f2.a_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void onEvent(String name, Bundle params) {
        for (f2.a_2 listener : listeners) listener.a(name, params);
    }
}

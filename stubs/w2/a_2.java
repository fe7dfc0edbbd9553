// Stand-in for the deferred value that app.analytics names w2.a_2 (outside code, not served by any
// registry): a value that arrives later, handed to every waiting handler as a b_2 provider.
package w2;

import java.util.ArrayList;
import java.util.List;

public class a_2<T> {

    public interface a_3<T> {
        void a(b_2<T> provider);
    }

    private b_2<T> provider;
    private final List<a_3<T>> waiting = new ArrayList<>();

    /** Runs the handler at once if the value is there, else when it arrives. */
    public void a(a_3<T> handler) {
        b_2<T> current;
        synchronized (this) {
            current = provider;
            if (current == null) {
                waiting.add(handler);
                return;
            }
        }
        handler.a(current);
    }

    /** The value arrives: runs the waiting handlers. */
    public void b(b_2<T> provider) {
        List<a_3<T>> handlers;
        synchronized (this) {
            this.provider = provider;
            handlers = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (a_3<T> handler : handlers) handler.a(provider);
    }
}

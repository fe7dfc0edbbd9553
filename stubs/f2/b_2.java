// Stand-in for the registrar that app.analytics names f2.b_2 (outside code, not served by any
// registry): takes f2.a_2 listeners.
package f2;

public interface b_2 {
    void a(a_2 listener);
}

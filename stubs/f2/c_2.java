// Stand-in for the registrar app.analytics uses before the connector arrives, f2.c_2 (outside
// code, not served by any registry): takes listeners and does nothing with them.
package f2;

public class c_2 implements b_2 {
    @Override
    public void a(a_2 listener) {
    }
}

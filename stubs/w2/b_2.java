// Stand-in for the provider that app.analytics names w2.b_2 (outside code, not served by any
// registry): hands out a value.
package w2;

public interface b_2<T> {
    T get();
}

// Stand-in for the event sink that app.analytics names e2.a_2 (outside code, not served by any
// registry): takes an analytics event.
package e2;

import android.os.Bundle;

public interface a_2 {
    void a(String name, Bundle params);
}

// Stand-in for the listener that app.analytics names f2.a_2 (outside code, not served by any
// registry): hears analytics events through a registrar.
package f2;

import android.os.Bundle;

public interface a_2 {
    void a(String name, Bundle params);
}

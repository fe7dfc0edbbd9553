// Stand-in for the event listener that app.analytics names e2.b_2 (outside code, not served by any
// registry): hears an analytics event.
package e2;

import android.os.Bundle;

public interface b_2 {
    void onEvent(String name, Bundle params);
}

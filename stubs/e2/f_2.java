// Stand-in for the sink app.analytics uses before the connector arrives, e2.f_2 (outside code, not
// served by any registry): drops the events.
package e2;

import android.os.Bundle;

public class f_2 implements a_2 {
    @Override
    public void a(String name, Bundle params) {
    }
}

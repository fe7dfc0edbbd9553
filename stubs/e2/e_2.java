// Stand-in for e2.e_2 named by app.analytics (outside code, not served by any registry): sends
// events to the connector under the "clx" origin.
package e2;

import android.os.Bundle;

public class e_2 implements a_2 {

    private final y1.a_2 connector;

    public e_2(y1.a_2 connector) {
        this.connector = connector;
    }

    @Override
    public void a(String name, Bundle params) {
        connector.a("clx", name, params);
    }
}

// Stand-in for the live sink that app.analytics names e2.c_2 (outside code, not served by any
// registry): sends each event through e_2 and waits, up to the timeout, until the "clx" listener
// hears that event back.
package e2;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class c_2 implements a_2, b_2 {

    private final e_2 logger;
    private final int timeout;
    private final TimeUnit unit;
    private volatile String pendingName;
    private volatile CountDownLatch heard;

    public c_2(e_2 logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public synchronized void a(String name, Bundle params) {
        pendingName = name;
        heard = new CountDownLatch(1);
        logger.a(name, params);
        try {
            heard.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        heard = null;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        CountDownLatch latch = heard;
        if (latch != null && name.equals(pendingName)) latch.countDown();
    }
}

/*
 * Drives one start of the app under Robolectric: it points the twitter.store property at the
 * sample timeline, registers the Facebook init provider and marks the active network as reaching
 * the internet. It then builds SplashScreenActivity and waits for the activity that screen starts,
 * and feeds that intent into a new MainActivity. The main looper runs for a while, and each
 * screen's decor view is drawn into a PNG under target/screens. The static helpers share only the
 * main looper, so idle must run between steps that post work to it.
 */
package elrinix.ana.newscenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;


import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host, Robolectric, run by README's start command: the launcher opens
 * SplashScreenActivity, the splash runs out and MainActivity opens. A PNG of each screen goes to
 * target/screens. The Twitter stand-in reads the sample timeline in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before any activity exists; an absolute path does not depend on the working
        // directory the test runs from.
        System.setProperty("twitter.store", new File("stubs/timeline-sample.json").getAbsolutePath());
        // Registered under that authority before any activity is built.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "elrinix.ana.newscenter.FacebookInitProvider");
        // The device is online: its active network reaches the internet.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        screenshot(splash, "splash");
        // The splash hands over by starting an activity, so the test polls for that intent instead
        // of assuming a fixed delay.
        Intent next = waitForStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getClassName());

        // Building MainActivity from the splash's own intent keeps whatever extras the splash put
        // on it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Twenty rounds of idle(200) give background work about four seconds of wall time, with
        // the main looper drained before and after each sleep.
        for (int i = 0; i < 20; i++) idle(200);
        screenshot(main, "main");
    }

    /**
     * Polls the application's started-activity queue up to 100 times, 100 ms apart, so the splash
     * gets roughly ten seconds before the AssertionError. Each getNextStartedActivity call
     * consumes the intent it returns.
     */
    static Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            idle(100);
        }
        throw new AssertionError("no activity was started");
    }

    /**
     * Runs the main looper, sleeps so other threads can post results, then runs it again so those
     * posts are handled before returning.
     */
    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the decor view at its laid-out size, so the activity must already be set up; a zero
     * width or height makes createBitmap throw.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, and the result is not needed.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/" + name + ".png");
    }
}

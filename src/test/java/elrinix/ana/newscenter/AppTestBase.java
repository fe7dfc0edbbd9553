/*
 * Prepares the host for every Robolectric test that extends it. Before each test, setUpHost takes
 * the application, registers the Facebook init provider, grants INTERNET and resets the static
 * fields the screens and tasks share, so no test sees another's state. Subclasses then seed data
 * with installDatabase, insert and writeStore, launch screens with launch, and wait either on the
 * main looper with idle or on a screen's own worker with drain. The reset has to run before any
 * screen is built, since those fields are read and written across screens.
 */
package elrinix.ana.newscenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.newsfeed.DatabaseHelper;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The host's part for the tests: what Android does at install and start (content providers,
 * permissions), the shipped database decrypted from its asset by the app's own helper, a
 * timeline store for the Twitter stand-in, and the app's static state cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set anew before each test; every helper that needs a context uses it.
     */
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "elrinix.ana.newscenter.FacebookInitProvider");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Static fields can outlive a test in the same JVM, so each one the tests touch is put
        // back to its start value here.
        MainActivity.mainDirty = MainActivity.resourcesDirty = MainActivity.favoritesDirty = false;
        MainActivity.currentTab = 0;
        MainActivity.interstitialAd = null;
        MainActivity.adCountdown = 0;
        NewsFragment.itemCount = 0;
        NewsFragment.snackbarShown = false;
        // A fresh two-element array, so no earlier selection carries over.
        ResourcesFragment.currentSelection = new int[2];
        DatabaseHelper.copying = false;
        ArchiveTask.loaded = false;
        ArchiveTask.archiveIds.clear();
        ArchivesActivity.archives.clear();
        ArchivesActivity.selectedPositions.clear();
        // Cleared so the property holds a path only after a test calls writeStore.
        System.clearProperty("twitter.store");
    }

    /** Decrypts the shipped database where the app opens it, as a first start does. */
    protected void installDatabase() {
        // The database folder may not exist on a fresh host, so it is made before copyDatabase
        // writes into it.
        app.getDatabasePath("b5NTfioOj").getParentFile().mkdirs();
        new DatabaseHelper(app).copyDatabase();
        // The static copying flag is put back to false after the copy, matching the reset in
        // setUpHost.
        DatabaseHelper.copying = false;
    }

    /** Inserts rows into main or favorite ("main"/"m_item", "favorite"/"f_item"), oldest first. */
    protected void insert(String table, String column, int... ids) {
        // Each call opens and closes its own helper. Only the given column is filled, and the ids
        // go in the order passed.
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int id : ids) {
            ContentValues values = new ContentValues();
            values.put(column, id);
            db.insert(table, null, values);
        }
        helper.close();
    }

    /** Writes a timeline store in Twitter's JSON shape and points the stand-in at it. */
    protected void writeStore(String json) throws Exception {
        // A new temp file on every call, so a test that writes twice never shares one;
        // deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("timeline", ".json");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The absolute path keeps the property independent of the working directory.
        System.setProperty("twitter.store", file.getAbsolutePath());
    }

    /** One post in Twitter's JSON shape; link or media may be null. */
    protected static String post(long id, long userId, String text, String link, String media) {
        // Text, link and media are placed between quotes without escaping, so they must hold no
        // quote or backslash. For example, post(11, 1001, "Plain news", null, null) gives empty
        // urls and media arrays, and 1001 in both the user id and the avatar URL.
        return "{\"id\":" + id + ",\"created_at\":\"Wed Oct 10 20:19:24 +0000 2018\",\"text\":\"" + text
                + "\",\"user\":{\"id\":" + userId + ",\"profile_image_url_https\":\"https://pbs.twimg.com/profile_images/"
                + userId + "/avatar_normal.png\"},\"entities\":{\"user_mentions\":[],\"urls\":["
                + (link == null ? "" : "{\"expanded_url\":\"" + link + "\",\"display_url\":\"" + link + "\"}")
                + "],\"media\":[" + (media == null ? "" : "{\"media_url_https\":\"" + media + "\"}") + "]}}";
    }

    /** The device is online: its active network reaches the internet. */
    protected void online() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** A pull to refresh, as the layout reports it when its spinner (not animated here) settles. */
    protected static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // The layout keeps its refresh listener in the private field mListener. Reading that field
        // by reflection calls onRefresh directly, without the spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs the main looper while background work (database executors, timers) goes on. */
    protected static void idle() {
        // Fifteen rounds of idle plus a 15 ms sleep give other threads about 225 ms to post back.
        // The final idle handles whatever they posted during the last sleep.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Wrapped so that callers need not declare InterruptedException.
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the single worker of a screen or fragment has run the tasks queued so far. */
    protected static void drain(Object owner) throws Exception {
        // getDeclaredField looks only at the runtime class, so the executor field must be declared
        // there and not in a superclass. An empty task is then submitted and its Future awaited.
        // This returns after the earlier tasks only when the executor runs tasks one at a time, in
        // order.
        Field executor = owner.getClass().getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(owner)).submit(() -> { }).get();
    }

    protected <T extends android.app.Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume; idle then lets its first
        // background loads report back before the controller is returned.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller;
    }

    protected Intent nextStartedActivity() {
        // Each call removes the intent it returns from the queue, so a second call yields the next
        // started activity or null.
        return shadowOf(app).getNextStartedActivity();
    }
}

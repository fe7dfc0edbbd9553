/*
 * Tests MainActivity under Robolectric. They cover how selecting a tab sets the toolbar title, the
 * search and layout menu items and the scroll-up button, and how Back returns to News before it
 * finishes. They also check that Arabic rotates the pager, that the layout menu switches list and
 * grid and saves the choice, and how the banner and interstitial ads behave. Each test launches a
 * fresh screen over an installed database and idles the main looper before asserting. MainActivity
 * keeps its ad state in static fields (adsShown, adThreshold, adCountdown, interstitialAd), which
 * outlive a single screen and a single test, so the ad test resets and sets them itself.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main screen, the layout toggle and the ads (banner on News, interstitial cadence). */
public class MainScreenTest extends AppTestBase {

    /**
     * Default preferences of the app under test: the store the tests write "languages_list" into
     * and read "layout_selected" back from.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Installs the database before launch so the screen is created over it, then settles so the
     * first frames and the scroll-up button animation have finished before anything is asserted.
     */
    private MainActivity launchMain() {
        installDatabase();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        settle();
        return main;
    }

    /** Lets animations (FAB show/hide) and posted frames run out. */
    private static void settle() {
        // Advances the main looper's clock by one second, running every task posted or delayed
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Checks one tab's whole state at once: selected position, toolbar title, visibility of the
     * search and layout menu items, and whether the scroll-up button shows. For example, News (0)
     * shows the layout item and the button and hides search. The final loop assumes exactly three
     * tabs; a missing tab would throw before the icon check.
     */
    private static void assertTab(MainActivity main, int tab, int title, boolean search, boolean layout, boolean fab) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        assertEquals(tab, tabs.getSelectedTabPosition());
        assertEquals(main.getString(title), toolbar.getTitle().toString());
        assertEquals(search, menu.findItem(R.id.search).isVisible());
        assertEquals(layout, menu.findItem(R.id.layout_type).isVisible());
        FloatingActionButton scrollUp = main.findViewById(R.id.scroll_up_fab);
        assertEquals(fab, scrollUp.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 3; i++) assertNotNull(tabs.getTabAt(i).getIcon());
    }

    @Test
    public void tabsSetTitleMenuAndScrollButtonAndBackReturnsToNews() {
        MainActivity main = launchMain();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertTab(main, 0, R.string.main_fragment, false, true, true);

        // Clicking the tab's own view goes the way a user tap does, not through a direct selection
        // call; settle lets the button hide.
        tabs.getTabAt(1).view.performClick();
        settle();
        assertTab(main, 1, R.string.resources_fragment, true, false, false);

        tabs.getTabAt(2).view.performClick();
        settle();
        assertTab(main, 2, R.string.favorite_fragment, false, false, false);

        // The first Back from a tab other than News switches to tab 0 and keeps the screen open;
        // only the second Back, on News, finishes it.
        main.onBackPressed();
        settle();
        assertFalse(main.isFinishing());
        assertTab(main, 0, R.string.main_fragment, false, true, true);

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void arabicRotatesThePager() {
        // Written synchronously before launch, so the value is in place when the activity starts.
        prefs().edit().putString("languages_list", "ar").commit();
        MainActivity main = launchMain();
        // The pager container is turned by exactly 180 degrees (zero tolerance).
        assertEquals(180f, main.findViewById(R.id.container).getRotation(), 0f);
    }

    @Test
    public void layoutMenuFlipsListAndGridAndSavesIt() {
        MainActivity main = launchMain();
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);

        // The saved value is 0 for grid and 1 for list. With no saved choice the screen starts as
        // a list, so the first click gives grid and stores 0, and the second gives list and stores
        // 1.
        shadowOf(main).clickMenuItem(R.id.layout_type);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(0, prefs().getInt("layout_selected", -1));

        shadowOf(main).clickMenuItem(R.id.layout_type);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals(1, prefs().getInt("layout_selected", -1));
    }

    @Test
    public void turnedToLandscapeAndBackTheLayoutToggleStillWorks() {
        installDatabase();
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent(app, MainActivity.class));
        settle();
        // Rotating to landscape and back recreates the activity twice through the controller.
        for (String turn : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            controller.configurationChange();
            settle();
        }
        // After the configuration changes, get() returns the newest instance, so the toggle is
        // checked on the recreated screen and its own list.
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.layout_type);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void bannerPadsTheNewsAndInterstitialShowsAtThreshold() throws Exception {
        // Static and shared by every screen and test, so it is reset before counting.
        MainActivity.adsShown = 0;
        // Two posts of user 1001, with source 1 in main, give the feed rows to click. Both posts
        // have links, so a click opens the in-app browser.
        writeStore("[" + post(11, 1001, "One", "https://example.com/1", null) + ","
                + post(12, 1001, "Two", "https://example.com/2", null) + "]");
        installDatabase();
        insert("main", "m_item", 1);
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity main = controller.get();
        // Three rounds let the feed load, the banner arrive and layout settle.
        for (int i = 0; i < 3; i++) {
            idle();
            settle();
        }

        RelativeLayout container = main.findViewById(R.id.ad_view_container);
        View banner = container.getChildAt(0);
        assertTrue(banner instanceof AdView);
        RecyclerView list = main.findViewById(R.id.main_recycler_view);
        assertTrue(banner.getHeight() > 0);
        // The list's top padding equals the banner's height, so the first post starts below the
        // banner.
        assertEquals(banner.getHeight(), list.getPaddingTop());

        InterstitialAd first = MainActivity.interstitialAd;
        assertNotNull(first);
        // With a threshold of 2, the first click only counts: nothing is shown and the same ad
        // object is kept. The second click reaches the threshold and shows it.
        MainActivity.adThreshold = 2;
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        item.performClick();
        idle();
        assertEquals(0, MainActivity.adsShown);
        assertSame(first, MainActivity.interstitialAd);

        item.performClick();
        idle();
        assertEquals(1, MainActivity.adsShown);
        // Dismissed: a new ad is loaded and the next threshold picked from 2..4.
        assertNotNull(MainActivity.interstitialAd);
        assertNotSame(first, MainActivity.interstitialAd);
        assertEquals(0, MainActivity.adCountdown);
        assertTrue(MainActivity.adThreshold >= 2 && MainActivity.adThreshold <= 4);
        // After the ad, the click still goes on to open the post in WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A restart creates the new screen before the old one is destroyed: the new one keeps the ad.
        ActivityController<MainActivity> restarted = launch(MainActivity.class, new Intent(app, MainActivity.class));
        settle();
        controller.destroy();
        // Threshold 1 makes the very next click show an ad. adsShown going from 1 to 2 proves that
        // destroying the old controller left the ad in place for the restarted screen.
        MainActivity.adThreshold = 1;
        RecyclerView news = restarted.get().findViewById(R.id.main_recycler_view);
        news.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(2, MainActivity.adsShown);
        // closed with Back, the live screen drops its ad
        restarted.pause().stop().destroy();
        assertNull(MainActivity.interstitialAd);
    }
}
